/*
 * Request body for a recharge payment: order id, a float amount, and a gateway string.
 */
package com.jalvirex.caipiao.request;

import com.google.gson.annotations.Expose;

public class RechargePayRequest {
    @Expose
    public String order_id;

    @Expose
    public float amount;

    /**
     * Unless the caller overwrites it, every instance sends this default gateway value.
     */
    @Expose
    public String gateway = "UnionPayMobileApp";
}
