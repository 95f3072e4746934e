/*
 * A page of inner Data rows with a long totalRow; amount is a double, while the dates and types
 * are strings.
 */
package com.bririria.financeapp.bean;

import java.util.List;

/**
 * 推荐收益详情Bean 类
 */

public class TjsyxqBean {
    public List<Data> data;
    public long totalRow;

    public class Data {
        public String username;
        public String fullDate;
        public String awardType;
        public double amount;
    }
}
