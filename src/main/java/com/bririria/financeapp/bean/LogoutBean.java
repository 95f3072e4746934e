/*
 * Same three fields as LoginBean: code, msg and a boolean result.
 */
package com.bririria.financeapp.bean;

/**
 * Bean类数据解析
 */

public class LogoutBean {
    public String code;
    public String msg;
    public boolean result;
}
