/*
 * Boolean result, three strings and a list of inner Bank rows whose fields match BankBean's. The
 * two types are still distinct and not interchangeable.
 */
package com.bririria.financeapp.bean;

import java.util.List;

/**
 * 提现Bean类
 */

public class SafetyCfBean3 {
    public boolean result;
    public String realNameVo;
    public String idNoVo;
    public String drawPwd;
    public List<Bank> banks;

    public class Bank{
        public String back_code;
        public String back_name;
        public int id;
    }
}
