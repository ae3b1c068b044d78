/*
 * Looks up user info for a uid. The constructor stores the uid, and doRequest wraps it in a
 * UserInfoRequst and returns the parsed UserInfoResponse.
 */
package com.jalvirex.caipiao.task;

import android.content.Context;

import com.jalvirex.caipiao.net.NetClient;
import com.jalvirex.caipiao.response.UserInfoRequst;
import com.jalvirex.caipiao.response.UserInfoResponse;

/**
 * 根据uid获取oauth用户信息
 */

public class OAuthUsersTask extends BaseNetTask<Void, Void, UserInfoResponse> {

    private String uid;

    public OAuthUsersTask(Context context, boolean progressVisible, String uid) {
        super(context, progressVisible);
        this.uid = uid;
    }

    @Override
    protected UserInfoResponse doRequest(Void... params) throws Throwable {
        // The request is built at call time from the stored uid, and nothing else is set on it.
        UserInfoRequst requst = new UserInfoRequst();
        requst.uid = this.uid;
        return NetClient.getAndParse("https://app.sportsapp.example/v1.0/oauth/users", requst, UserInfoResponse.class);
    }

}
