/*
 * Plain holder of three public string fields; unset fields stay null.
 */
package com.bririria.financeapp.bean;

/**
 * 账户安全Bean类
 */

public class AccountsafetyBean {
    public String realname;
    public String idno;
    public String username;
}
