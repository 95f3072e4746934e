/*
 * A page of message rows with a long totalRow; every numeric field of MsgData, including time and
 * status, is a long.
 */
package com.bririria.financeapp.bean;

import java.util.List;

/**
 * Bean类用于数据解析
 */
public class MmessageBean {
    public long totalRow;
    public List<MsgData> data;

    public class MsgData {
        public long sender;
        public long receiver;
        public long status;
        public long time;
        public long id;
        public String title;
        public String content;
    }
}
