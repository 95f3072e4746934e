/*
 * Flat holder of seventeen string fields, including sign and sign_type. Every value, even
 * money_order, is text, so any numeric use needs parsing.
 */
package com.bririria.financeapp.bean;

public class PayOrderBean {
    public String acct_name;
    public String busi_partner;
    public String card_no;
    public String dt_order;
    public String flag_modify;
    public String id_no;
    public String money_order;
    public String name_goods;
    public String no_agree;
    public String no_order;
    public String notify_url;
    public String oid_partner;
    public String risk_item;
    public String sign;
    public String sign_type;
    public String user_id;
    public String valid_order;

}
