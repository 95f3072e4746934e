/*
 * Wraps a single list of items. Moneymanageitem is a non-static inner class, so it needs an
 * enclosing MoneymanageBean instance to be created.
 */
package com.bririria.financeapp.bean;

import java.util.List;

/**
 * 钱包Bean类
 * 用于存钱罐数据解析
 */
public class MoneymanageBean {

    public List<Moneymanageitem> borrows;

    public class Moneymanageitem {
        /**
         * borrowType is a float here, while status and repayMode are ints.
         */
        public float borrowType;
        public float countdown;
        public float schedule;
        public String deadline;
        public long publishTime;
        public float yearRate;
        public float amount;
        public float restRaiseTime;
        public int status;
        public long id;
        public String name;
        public int repayMode;
        public float headRewardAmout;
        public float endRewardAmout;
        public float aloneRewardAmout;
    }

}
