/*
 * Code and message as text, with a boolean result that defaults to false.
 */
package com.bririria.financeapp.bean;

/**
 * Bean類 用於登錄返回解析
 */

public class LoginBean {
    public String code;
    public String msg;
    public boolean result;
}
