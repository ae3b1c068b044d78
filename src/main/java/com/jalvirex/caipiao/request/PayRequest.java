/*
 * Request body holding eleven payment fields, all strings, including the amount in total_fee, the
 * callback notify_url, a nonce and a sign value; every field is marked with Gson's Expose
 * annotation.
 */
package com.jalvirex.caipiao.request;

import com.google.gson.annotations.Expose;

public class PayRequest {
    @Expose
    public String version;

    @Expose
    public String mch_id;

    @Expose
    public String service;

    @Expose
    public String limit_credit_pay;

    @Expose
    public String body;

    @Expose
    public String total_fee;

    @Expose
    public String mch_create_ip;

    @Expose
    public String notify_url;

    @Expose
    public String out_trade_no;

    @Expose
    public String nonce_str;

    @Expose
    public String sign;
}
