/*
 * Result holder: a boolean result plus text fields, with amount and cardno kept as strings rather
 * than numbers.
 */
package com.bririria.financeapp.bean;

/**
 * Bean class
 */

public class RechargeBean {
    public String msg;
    public boolean result;
    public String code;
    public String bankName;
    public String bankCode;
    public String bankCardInfo;
    public String amount;
    public String cardno;
}
