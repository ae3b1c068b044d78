/*
 * Adds an order to the user's collection. doRequest copies orderId into a CollectRequst, sends it
 * with getAndParseChecked and returns the parsed CollectResponse.
 */
package com.jalvirex.caipiao.task;

import android.content.Context;

import com.jalvirex.caipiao.net.NetClient;
import com.jalvirex.caipiao.response.CollectRequst;
import com.jalvirex.caipiao.response.CollectResponse;

/**
 * 添加收藏
 */

public class CollectTask extends BaseNetTask<Void, Void, CollectResponse> {
    /**
     * The empty default never reaches a request, because the sole constructor always assigns the
     * caller's value.
     */
    private String orderId = "";

    public CollectTask(Context context, boolean bProgressVisible, String orderId) {
        super(context, bProgressVisible);
        this.orderId = orderId;
    }

    @Override
    protected CollectResponse doRequest(Void... params) throws Throwable {
        CollectRequst requst = new CollectRequst();
        requst.order_id = this.orderId;
        return NetClient.getAndParseChecked("https://app.sportsapp.example/v1.0/collection/add", requst, CollectResponse.class);
    }

}
