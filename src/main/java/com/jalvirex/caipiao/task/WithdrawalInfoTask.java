/*
 * Requests withdrawal information by calling NetClient.getAndParse on the withdrawal_info URL with
 * no request object, and returns the parsed IndentityResponse. It is the only https URL among
 * these tasks.
 */
package com.jalvirex.caipiao.task;

import android.content.Context;

import com.jalvirex.caipiao.net.NetClient;
import com.jalvirex.caipiao.response.IndentityResponse;

public class WithdrawalInfoTask extends BaseNetTask<Void, Void, IndentityResponse> {
	
	/**
	 * Get user withdraw info
	 * @param context
	 */
	public WithdrawalInfoTask(Context context) {
		super(context);
	}

	@Override
	protected IndentityResponse doRequest(Void... params) throws Throwable {
		return NetClient.getAndParse("https://app.lottery.example/v1.0/user/withdrawal_info", null, IndentityResponse.class);
	}
}
