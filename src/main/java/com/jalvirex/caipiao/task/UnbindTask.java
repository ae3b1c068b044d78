/*
 * Removes an account binding by sending the first XinNaWeiboRequest passed to execute and parsing
 * a BasicResponse.
 */
package com.jalvirex.caipiao.task;

import android.content.Context;

import com.jalvirex.caipiao.net.NetClient;
import com.jalvirex.caipiao.request.XinNaWeiboRequest;
import com.jalvirex.caipiao.response.BasicResponse;

/**
 * 解除绑定
 */

public class UnbindTask extends BaseNetTask<XinNaWeiboRequest, Void, BasicResponse> {

    public UnbindTask(Context context) {
        super(context);
    }

    @Override
    protected BasicResponse doRequest(XinNaWeiboRequest... params) throws Throwable {
        return NetClient.getAndParse("https://app.sportsapp.example/v1.0/bind/unbind", params[0],
                        BasicResponse.class);
    }

}
