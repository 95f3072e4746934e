/*
 * Same fields as GetMoneyBean3, but code is a String; the money fields are doubles and id is a
 * long.
 */
package com.bririria.financeapp.bean;

/**
 * 余额提现Bean
 */

public class GetMoneyBean4 {
    public String msg;
    public String code;
    public String bankName;
    public String bankcode;
    public String codeVo;
    public boolean result;
    public double userMoney;
    public double applyMoney;
    public long id;
}
