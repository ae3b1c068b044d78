/*
 * Fetches an access token with a GET to the oauth endpoint and parses the reply into a
 * TokenResponse.
 */
package com.jalvirex.caipiao.task;

import android.content.Context;

import com.jalvirex.caipiao.net.NetClient;
import com.jalvirex.caipiao.request.LoginRequest;
import com.jalvirex.caipiao.response.TokenResponse;

/**
 * 获取token
 */

public class AccessTokenTask extends BaseNetTask<LoginRequest, Void, TokenResponse> {

    public AccessTokenTask(Context context) {
        super(context);
    }

    /**
     * The show flag is passed to BaseNetTask; the one-argument constructor uses BaseNetTask's
     * single-argument constructor instead.
     */
    public AccessTokenTask(Context context, boolean show) {
        super(context, show);
    }

    @Override
    protected TokenResponse doRequest(LoginRequest... params) throws Throwable {
        return NetClient.getAndParse("https://app.sportsapp.example/v1.0/oauth/access_token", null, TokenResponse.class);
    }

}
