/*
 * Fetches the current user's info without a request object and parses it into a LoginResponse, the
 * same type a login reply uses.
 */
package com.jalvirex.caipiao.task;

import android.content.Context;

import com.jalvirex.caipiao.net.NetClient;
import com.jalvirex.caipiao.response.LoginResponse;

/**
 * 获取用户信息
 */

public class UserInfoTask extends BaseNetTask<Void, Void, LoginResponse> {

    public UserInfoTask(Context context, boolean bProgressVisible) {
        super(context, bProgressVisible);
    }

    @Override
    protected LoginResponse doRequest(Void... params) throws Throwable {
        return NetClient.getAndParse("https://app.sportsapp.example/v1.0/user/info", null, LoginResponse.class);
    }

}
