/*
 * Same shape as LoginBean: code, msg and a boolean result.
 */
package com.bririria.financeapp.bean;

/**
 * 注册Bean
 */
public class RegistBean {
    public String code;
    public String msg;
    public boolean result;
}
