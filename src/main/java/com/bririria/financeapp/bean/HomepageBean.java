/*
 * One product entry; the amount, rate, countdown and schedule fields are floats, while deadline,
 * deadlineType and status are ints.
 */
package com.bririria.financeapp.bean;

public class HomepageBean {
    public long id;
    public String name;
    public float amount;
    public float yearRate;
    public float countdown;
    public float schedule;
    public int deadline;
    public int deadlineType;
    public int status;
    public float minTenderedSum;
}
