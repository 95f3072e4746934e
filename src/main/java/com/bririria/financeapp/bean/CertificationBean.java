/*
 * Status is held as an int, while the error code, details and payload are strings.
 */
package com.bririria.financeapp.bean;

public class CertificationBean {
    public String errorCode;
    public int status;
    public String errorDetails;
    public String data;
}
