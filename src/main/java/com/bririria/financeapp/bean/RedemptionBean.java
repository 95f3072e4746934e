/*
 * Three string fields; result is text here, not a boolean.
 */
package com.bririria.financeapp.bean;

/**
 * 提前赎回Bean类
 */

public class RedemptionBean {
    public String msg;
    public String code;
    public String result;
}
