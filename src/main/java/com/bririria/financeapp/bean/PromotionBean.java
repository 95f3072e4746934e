/*
 * Two string fields, recommendCode and url, both null until set.
 */
package com.bririria.financeapp.bean;

/**
 * 推广Bean
 */

public class PromotionBean {
    public String recommendCode;
    public String url;
}
