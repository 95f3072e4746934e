/*
 * A page of data rows plus totalRow as a long; Data is an inner class, so it needs an enclosing
 * instance to be created.
 */
package com.bririria.financeapp.bean;

import java.util.List;

/**
 * 会员统计Bean
 */

public class HytjBean {
    public List<Data> data;
    public long totalRow;

    public class Data {
        public String realname;
        public String regDate;
        public String invest_state;
        public String username;
    }
}
