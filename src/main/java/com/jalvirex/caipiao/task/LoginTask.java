/*
 * Posts the first LoginRequest passed at execution to the login endpoint and parses the reply as
 * LoginResponse; no request is built here, so the caller supplies the whole request.
 */
package com.jalvirex.caipiao.task;

import android.content.Context;

import com.jalvirex.caipiao.net.NetClient;
import com.jalvirex.caipiao.request.LoginRequest;
import com.jalvirex.caipiao.response.LoginResponse;

public class LoginTask extends BaseNetTask<LoginRequest, Void, LoginResponse> {
	public LoginTask(Context context) {
		super(context);
	}

	@Override
	protected LoginResponse doRequest(LoginRequest... params) throws Throwable {
		return NetClient.postAndParse("http://app.lotteryservice.example/v1.0/user/login", params[0],
                LoginResponse.class);
	}
}
