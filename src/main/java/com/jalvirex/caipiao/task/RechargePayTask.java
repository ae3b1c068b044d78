/*
 * Starts a recharge payment by passing the first RechargePayRequest given to execute, along with
 * the union_pay URL, to NetClient.postAndParse, and returns the RechargePayResponse. execute must
 * receive at least one request.
 */
package com.jalvirex.caipiao.task;

import android.content.Context;

import com.jalvirex.caipiao.net.NetClient;
import com.jalvirex.caipiao.request.RechargePayRequest;
import com.jalvirex.caipiao.response.RechargePayResponse;

public class RechargePayTask extends
		BaseNetTask<RechargePayRequest, Void, RechargePayResponse> {

	public RechargePayTask(Context context) {
		super(context);
	}

	@Override
	protected RechargePayResponse doRequest(RechargePayRequest... params)
			throws Throwable {
		return NetClient.postAndParse("http://app.lottery.example/v1.0/payment/union_pay", params[0],
				RechargePayResponse.class);
	}
}
