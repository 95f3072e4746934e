package com.bririria.financeapp.bean;

/*
 * to make all returning data of investment into the class
 */

public class ToInvestBean {
    public String msg;
    public String code;
    /**
     * result is an int here, unlike the boolean result in LoginBean.
     */
    public int result;
}
