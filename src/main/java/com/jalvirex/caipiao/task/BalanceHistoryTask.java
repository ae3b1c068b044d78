/*
 * Requests account transaction history. It sends the stored lastId in a PresentRequst and parses
 * the reply into a TransacationResponse.
 */
package com.jalvirex.caipiao.task;

import android.content.Context;

import com.jalvirex.caipiao.net.NetClient;
import com.jalvirex.caipiao.request.MyLotteryRequest;
import com.jalvirex.caipiao.response.PresentRequst;
import com.jalvirex.caipiao.response.TransacationResponse;

/**
 * 账户明细
 */

public class BalanceHistoryTask extends BaseNetTask<MyLotteryRequest, Void, TransacationResponse> {
    /**
     * The only constructor always overwrites this default, so the value sent is whatever the
     * caller passed, null included.
     */
    private String lastId = "0";

    public BalanceHistoryTask(Context context, boolean bProgressVisible, String lastId) {
        super(context, bProgressVisible);
        this.lastId = lastId;
    }

    @Override
    protected TransacationResponse doRequest(MyLotteryRequest... params) throws Throwable {
        PresentRequst requst = new PresentRequst();
        requst.last_id = this.lastId;
        return NetClient.getAndParse("https://app.sportsapp.example/balance/history", requst, TransacationResponse.class);
    }

}
