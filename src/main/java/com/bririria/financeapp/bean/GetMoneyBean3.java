/*
 * Same fields as GetMoneyBean4, except that code is a long here rather than a String.
 */
package com.bririria.financeapp.bean;

/**
 * 余额提现Bean
 */

public class GetMoneyBean3 {
    public String msg;
    public long code;
    public String bankName;
    public String bankcode;
    public String codeVo;
    public boolean result;
    public double userMoney;
    public double applyMoney;
    public long id;
}
