package com.bririria.financeapp.bean;

/**
 * Bean类 用于现金数据解析
 */

public class MyMoneyBean {
    /**
     * All money values are doubles; success defaults to false until set.
     */
    public String userName;
    public String realName;
    public double balance;//可用余额
    public double dueinInterest;//已赚取资金
    public double freezeM;//冻结资金
    public double dueinM;//待收资金
    public double totalM;//账户资金
    public boolean success;//是否成功
}
