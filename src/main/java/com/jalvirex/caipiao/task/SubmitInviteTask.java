/*
 * Submits an invitation by sending the first WeiboSubmitRequest passed to execute and parsing a
 * BasicResponse.
 */
package com.jalvirex.caipiao.task;

import android.content.Context;

import com.jalvirex.caipiao.net.NetClient;
import com.jalvirex.caipiao.request.WeiboSubmitRequest;
import com.jalvirex.caipiao.response.BasicResponse;

/**
 *  提交邀请
 */

public class SubmitInviteTask extends BaseNetTask<WeiboSubmitRequest, Void, BasicResponse>{

    public SubmitInviteTask(Context context) {
        super(context);
    }

    
    @Override
    protected BasicResponse doRequest(
                    WeiboSubmitRequest... params) throws Throwable {
        return NetClient.getAndParse("https://app.sportsapp.example/v1.0/act/submit_invite" 
                        , params[0], BasicResponse.class);
    }
}
