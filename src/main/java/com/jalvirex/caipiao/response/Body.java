/*
 * Plain Gson model for an order summary: order id, an int amount, bonus, uid, state, lottery
 * status, play type and a detail URL; it does not extend BasicResponse.
 */
package com.jalvirex.caipiao.response;

import com.google.gson.annotations.Expose;

public class Body {
    
    @Expose
    public String order_id;
    @Expose
    public int amount;
    @Expose
    public String bonus;
    @Expose
    public String uid;
    @Expose
    public String state;
    @Expose
    public String lotteryStatus;
    @Expose
    public String playType;
    @Expose
    public String orderDetailUrl;

}
