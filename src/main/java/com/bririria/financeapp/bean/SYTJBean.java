/*
 * Two double earnings totals, and the current month as a string.
 */
package com.bririria.financeapp.bean;

/**
 * 收益统计
 */

public class SYTJBean {
    public double recommendEarningsAll;
    public double recommendEarningsCurrent;
    public String currentMonth;
}
