/*
 * Calls the logout endpoint with a GET carrying no request object and parses the reply as
 * BasicResponse; the task holds no state.
 */
package com.jalvirex.caipiao.task;

import android.content.Context;

import com.jalvirex.caipiao.net.NetClient;
import com.jalvirex.caipiao.response.BasicResponse;

public class LogoutTask extends BaseNetTask<Void, Void, BasicResponse> {
	public LogoutTask(Context context) {
		super(context);
	}
	
	@Override
	protected BasicResponse doRequest(Void... params) throws Throwable {
		return NetClient.getAndParse("http://app.lotteryservice.example/v1.0/user/logout", null,
				BasicResponse.class);
	}
}
