/*
 * Registers a user by forwarding the first RegisterRequest passed to execute, with the register
 * URL, to NetClient.postAndParse, and returns the parsed RegisterResponse. Calling execute with no
 * request makes params[0] throw.
 */
package com.jalvirex.caipiao.task;

import android.content.Context;

import com.jalvirex.caipiao.net.NetClient;
import com.jalvirex.caipiao.request.RegisterRequest;
import com.jalvirex.caipiao.response.RegisterResponse;

public class RegisterTask extends
		BaseNetTask<RegisterRequest, Void, RegisterResponse> {

	public RegisterTask(Context context) {
		super(context);
	}

	@Override
	protected RegisterResponse doRequest(RegisterRequest... params) throws Throwable {
		return NetClient.postAndParse("http://app.lottery.example/v1.0/user/register", params[0], RegisterResponse.class);
	}
}
