/*
 * Request body that submits a lottery stake detail as one string when paying for an order.
 */
package com.jalvirex.caipiao.request;

import com.google.gson.annotations.Expose;

public class OrderPayRequest {
    @Expose
    public String lottery_stake_detail;

    /**
     * The stake detail is required at construction.
     */
    public OrderPayRequest(String lottery_stake_detail) {
	super();
	this.lottery_stake_detail = lottery_stake_detail;
    }
}
