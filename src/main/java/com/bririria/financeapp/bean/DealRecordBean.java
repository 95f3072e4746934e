/*
 * One transaction row: createTime is a long, the three money fields are doubles, and type and
 * status are text.
 */
package com.bririria.financeapp.bean;

/**
 * 交易记录Bean
 */

public class DealRecordBean {
    public long createTime;
    public double afterBalance;
    public double transAmount;
    public double beforeBalance;
    public String tradeType;
    public String status;
    public int id;
}
