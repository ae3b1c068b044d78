/*
 * Fetches the chat server address as a background network task and returns the endpoint's reply
 * parsed into a ServerResponse.
 */
package com.jalvirex.caipiao.task;

import android.content.Context;

import com.jalvirex.caipiao.net.NetClient;
import com.jalvirex.caipiao.response.ServerResponse;

/**
 * 获取聊天服务器地址
 */

public class ServerAddressTask extends BaseNetTask<Void, Void, ServerResponse> {

    public ServerAddressTask(Context context, boolean bProgressVisible) {
        super(context, bProgressVisible);
    }

    @Override
    protected ServerResponse doRequest(Void... params) throws Throwable {
        // The call takes no parameters, so null is passed where a request object would go.
        return NetClient.getAndParse("https://app.sportsapp.example/chat/server", null, ServerResponse.class);
    }

}
