/*
 * Public mutable fields for one bank entry; id defaults to 0 and the strings to null.
 */
package com.bririria.financeapp.bean;

public class BankBean {
    public String back_code;
    public String back_name;
    public int id;
}
