/*
 * Minimal response holder: message and code as text, and result as an int.
 */
package com.bririria.financeapp.bean;

/**
 * 余额提现Bean
 */

public class GetMoneyBean2 {
   public String msg;
    public String code;
    public int result;
}
