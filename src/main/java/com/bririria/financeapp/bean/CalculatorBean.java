/*
 * Two numeric results held as doubles, and one result held as text.
 */
package com.bririria.financeapp.bean;

/**
 * 计算器Bean
 */

public class CalculatorBean {
    public double income;
    public double realIncome;
    public String monthRepay;
}
