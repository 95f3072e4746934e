/*
 * A page of rows held in the inner Data class; seven of its thirteen fields are longs, including
 * transType and investAmount.
 */
package com.bririria.financeapp.bean;

import java.util.List;

/**
 * to record the change of Qian Two coins when get the coins
 */

public class QiantwocoinDetailBean {
    /**
     * An int here, unlike the long totalRow used by HytjBean, MmessageBean and TjsyxqBean.
     */
    public int totalRow;

    public List<Data> data;

    public class Data {
        public String deadline;
        public long transLast;
        public String transContent;
        public String serialNumber;
        public String username;
        public long transType;
        public String realName;
        public String createUser;
        public long investAmount;
        public long createTime;
        public long userId;
        public long transNum;
        public long id;
    }
}
