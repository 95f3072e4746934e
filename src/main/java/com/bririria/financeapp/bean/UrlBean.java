package com.bririria.financeapp.bean;

/**
 * Bean 检验更新返回
 */

public class UrlBean {
    /**
     * Holds only url, the same field name UpdateBean uses.
     */
    public String url;
}
