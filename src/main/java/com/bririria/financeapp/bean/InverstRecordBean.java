/*
 * Holds an investor object, a list of record items and productType. All three nested classes are
 * non-static, so their instances can only be created through an InverstRecordBean.
 */
package com.bririria.financeapp.bean;

import java.util.List;

/**
 * to obtain the records of investment
 */

public class InverstRecordBean {
    public InvestObject investsUserVo;
    public List<RecordItem> investsRecordVos;
    public int productType;

    public class InvestObject {
        public int id;
        public String username;
        public String realName;
    }

    public class RecordItem {
        /**
         * Uses the separate InvestUser type, which carries only a username, unlike the outer
         * investsUserVo.
         */
        public InvestUser investsUserVo;
        public long id;
        public int borrowId;
        public float amount;
        public String investChannel;
        public String status;
        public long dt;
        public int userId;
        public boolean firstReward;
        public boolean fullReward;
        public boolean wrapReward;
    }

    public class InvestUser {
        public String username;
    }
}
