/*
 * Response holder with a boolean result and text fields, with a balance String alongside a
 * separate float balances field.
 */
package com.bririria.financeapp.bean;

/**
 * 余额提现Bean
 */

public class GetMoneyBean {
    public String msg;
    public String code;
    public String balance;
    public String bankName;
    public String bankcode;
    public String codeVo;
    public boolean result;
    public float balances;
}
