/*
 * Holds an int result and raw fields next to parallel fields suffixed Vo, such as idNo and idNoVo.
 * Each field is set independently of its partner.
 */
package com.bririria.financeapp.bean;

/**
 * 安全认证Bean类
 */

public class SafetyCfBean {
    public int result;
    public String drawPwd;
    public String cardnoVo;
    public String phone;
    public String realName;
    public String bankNameVo;
    public String idNo;
    public String bankcardid;
    public String phoneVo;
    public String idNoVo;
    public String realNameVo;
}
