/*
 * Saves withdrawal details by posting the first SubmitIndentityRequest passed to execute and
 * parsing a SubmitIndentityResponse.
 */
package com.jalvirex.caipiao.task;

import android.content.Context;

import com.jalvirex.caipiao.net.NetClient;
import com.jalvirex.caipiao.request.SubmitIndentityRequest;
import com.jalvirex.caipiao.response.SubmitIndentityResponse;

/**
 * 保存提现信息
 */

public class SaveWithdrawalInfoTask extends BaseNetTask<SubmitIndentityRequest, Void, SubmitIndentityResponse> {

    public SaveWithdrawalInfoTask(Context context) {
        super(context);
    }

    @Override
    protected SubmitIndentityResponse doRequest(SubmitIndentityRequest... params) throws Throwable {
        return NetClient.postAndParse("https://app.sportsapp.example/v1.0/user/save_withdrawal_info", params[0], SubmitIndentityResponse.class);
    }

}
