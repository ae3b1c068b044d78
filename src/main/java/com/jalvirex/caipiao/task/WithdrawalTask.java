/*
 * Requests a withdrawal by sending the first WithDrawalRequest passed to execute and parsing a
 * BasicResponse.
 */
package com.jalvirex.caipiao.task;

import android.content.Context;

import com.jalvirex.caipiao.net.NetClient;
import com.jalvirex.caipiao.request.WithDrawalRequest;
import com.jalvirex.caipiao.response.BasicResponse;

/**
 * 提现 
 */

public class WithdrawalTask extends BaseNetTask<WithDrawalRequest, Void, BasicResponse> {

    public WithdrawalTask(Context context) {
        super(context);
    }

    @Override
    protected BasicResponse doRequest(WithDrawalRequest... params) throws Throwable {
        return NetClient.getAndParse("https://app.sportsapp.example/v1.0/balance/withdrawal", params[0], BasicResponse.class);
    }

}
