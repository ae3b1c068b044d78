/*
 * Asks the server to send a verification code as a background network task: the given request is
 * sent to the send_code endpoint and the reply is parsed into a BasicResponse.
 */
package com.jalvirex.caipiao.task;

import android.content.Context;

import com.jalvirex.caipiao.net.NetClient;
import com.jalvirex.caipiao.request.AuthCodeRequest;
import com.jalvirex.caipiao.response.BasicResponse;

/**
 * 发送验证码
 * 
 */
public class SendCodeTask extends BaseNetTask<AuthCodeRequest, Void, BasicResponse> {

    public SendCodeTask(Context context) {
        super(context);
    }

    @Override
    protected BasicResponse doRequest(AuthCodeRequest... params) throws Throwable {
        // Only the first request is sent; an empty params array makes params[0] throw.
        return NetClient.getAndParse("https://app.sportsapp.example/v1.0/mobile_v2/send_code", params[0],
                        BasicResponse.class);
    }

}
