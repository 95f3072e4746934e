package com.bririria.financeapp.bean;

/**
 * Bean类 用於查看已绑定尾号
 */

public class MyCardBean {

    /**
     * Card fields are all Strings, including the bank id.
     */
    public String bankId;//银行卡id
    public String bankName;//银行name
    public String cardno;//银行卡號
    public String bankCodeVo;
    public String bankCode;//banklogo
    public String authPayAction;
    public String authPayStatus;
}
