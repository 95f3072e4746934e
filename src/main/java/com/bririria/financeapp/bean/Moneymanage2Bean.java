/*
 * One holding record; interestDate and repayDate are longs and yearRate is a float, while amount,
 * earnings and deadline are kept as strings.
 */
package com.bririria.financeapp.bean;

/**
 * 我的钱包中的存钱罐的Bean
 */

public class Moneymanage2Bean {
    public String status;
    public String borrowName;
    public long interestDate;
    public long repayDate;
    public String earnings;
    public float yearRate;
    public String amount;
    public String deadline;
    public String deadlineType;
    public String id;
}
