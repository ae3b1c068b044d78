/*
 * Request body for a payment-status check, pairing a trade number with the gateway that handled
 * it.
 */
package com.jalvirex.caipiao.request;

import com.google.gson.annotations.Expose;

public class CheckPayStatusRequest {
    @Expose
    public String trade_no;

    @Expose
    public String gateway;

    /**
     * Both values are required up front because the class has no no-argument constructor.
     */
    public CheckPayStatusRequest(String trade_no, String gateway) {
        super();
        this.trade_no = trade_no;
        this.gateway = gateway;
    }
}
