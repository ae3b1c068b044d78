/*
 * Response whose data reuses OrderPayResponse.LotteryOrderPayInfo, so any change to that nested
 * type changes this payload.
 */
package com.jalvirex.caipiao.response;

import com.google.gson.annotations.Expose;

public class CheckBalanceResponse extends BasicResponse {
    private static final long serialVersionUID = -6135690162866864360L;

    @Expose
    public OrderPayResponse.LotteryOrderPayInfo data;
}
