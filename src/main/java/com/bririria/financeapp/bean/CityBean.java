/*
 * Holds one city row; both ids are ints defaulting to 0, and the strings default to null.
 */
package com.bririria.financeapp.bean;

/**
 * 城市Bean
 */
public class CityBean {
    public int id;
    public int provinceid;
    public String name;
    public String code;
}
