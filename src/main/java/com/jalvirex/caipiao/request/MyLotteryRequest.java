/*
 * Request body for a paged lottery-order query, filtered by order status and lottery status.
 */
package com.jalvirex.caipiao.request;

import com.google.gson.annotations.Expose;

public class MyLotteryRequest {
    @Expose
    public int page = 1;

    @Expose
    public String status;

    @Expose
    public String lottery_status;

    @Expose
    public int page_size = 20;

    /**
     * Only page and the two status filters come from the constructor; page_size keeps its
     * initializer of 20, so page 3 asks for items 41 to 60.
     */
    public MyLotteryRequest(int page, String status, String lottery_status) {
        super();
        this.page = page;
        this.status = status;
        this.lottery_status = lottery_status;
    }
}
