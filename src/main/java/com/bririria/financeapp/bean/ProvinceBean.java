/*
 * Province record with an int id and thirdid, plus name and code strings.
 */
package com.bririria.financeapp.bean;

/**
 * 省份Bean
 */

public class ProvinceBean {
    public int id;
    public String name;
    public String code;
    public int thirdid;
}
