/*
 * Aggregates one product's detail, an authorization flag, a repayment mode string and a user
 * object; the class and all three nested classes are Serializable. Because the nested classes are
 * non-static, serializing any of them also writes its enclosing InvestDetailBean through the
 * hidden outer reference. No serialVersionUID is declared, so the JVM derives one from the class
 * shape. Any field change therefore stops earlier serialized forms from being read back.
 */
package com.bririria.financeapp.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Bean類 用於獲取標的相關信息
 */

public class InvestDetailBean implements Serializable {

    public DetailObject borrowDetailsVo;
    public boolean passAuth;
    /**
     * String field separate from DetailObject.repayMode, which is an int; no code here links the
     * two.
     */
    public String repayMode;
    public UserProxyObject userProxyVo;

    /**
     * Being an inner class, it can only be built through an existing InvestDetailBean, for example
     * outer.new DetailObject().
     */
    public class DetailObject implements Serializable {
        public int contractType;
        public double minTenderedSum;
        public long firstTrialAuditTime;
        public String attachFileUrl;
        public double restRaiseTime;
        public int channelId;
        public long tenderTime;
        public String expireDt;
        public int borrowType;
        public int repayPeriod;
        public int investNum;
        public String overallEvaluation;
        public double hasInvestAmount;
        public String detail;
        public int id;
        public int assureWay;
        public double yearRate;
        public String attachFileName;
        public String application;
        public String guaranteeSituation;
        public int repayMode;
        public long fullTime;
        public String pushChannels;
        public int status;
        public String summarize;
        public String sourceRepayment;
        public int raiseTerm;
        public int deadlineType;
        public String borrowerName;
        public String name;
        public double maxTenderedSum;
        public float schedule;
        public double amount;
        public long seriesNumber;
        public double recallableAmount;
        public long fullAuditTime;
        public String opinion;
        public int deadline;
        public int way;
        public int countdown;
        public String borrowerIdNo;
        public long publishTime;
        public int purpose;
        public int productType;
        public int borrowerType;
        /**
         * Serializes only if the list object assigned here is itself Serializable, as ArrayList
         * is; its elements are BorrowAttachmentDtos, which are Serializable.
         */
        public List<BorrowAttachmentDtos> borrowAttachmentDtos;
    }

    public class BorrowAttachmentDtos implements Serializable {
        public int id;
        public String name;
        public String path;
        public long borrowSn;
    }

    /**
     * Timestamps such as createTime are longs, while the money fields mix float and double.
     * Precision therefore differs between, say, balance and withdrawFreeze.
     */
    public class UserProxyObject implements Serializable {
        public String ccfpCode;
        public String username;
        public float withdrawFreeze;
        public float goldCoin;
        public long id;
        public String updateUserType;
        public int userCode;
        public int emalCheck;
        public float recallFreeze;
        public int phoneCheck;
        public float updateUserId;
        public String drawPwd;
        public int isVipEnd;
        public int vipLevel;
        public int ccfp;
        public double repeatBalance;
        public int bindCard;
        public int msgCount;
        public int userType;
        public int authStep;
        public String password;
        public int enable;
        public String realName;
        public long createTime;
        public String idNo;
        public int saftyLevel;
        public double balance;
        public float investFreeze;
    }
}
