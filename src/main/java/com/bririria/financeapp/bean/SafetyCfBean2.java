/*
 * Boolean result with Vo-suffixed strings; banks and province are single strings here, unlike the
 * list in SafetyCfBean3.
 */
package com.bririria.financeapp.bean;

/**
 * 安全认证Bean2
 */

public class SafetyCfBean2 {
    public boolean result;
    public String realNameVo;
    public String idNoVo;
    public String drawPwd;
    public String bankNameVo;
    public String type;
    public String cardnoVo;
    public String province;
    public String bankcardid;
    public String banks;

}
