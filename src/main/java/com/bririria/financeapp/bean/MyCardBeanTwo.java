/*
 * Holds a boolean authPayAction, an amount string and a list of Bank rows; Bank is an inner class,
 * so it needs an outer instance.
 */
package com.bririria.financeapp.bean;

import java.util.List;

/**
 * Bean类 用于map型数据解析
 */

public class MyCardBeanTwo {
    public boolean authPayAction;
    public String amount;
    public List<Bank> banks;
    public class Bank{
        public String bankCodeVo;
        public String bankName;
        public String authPayStatus;
        public String cardno;
        public String bankId;
    }
}
