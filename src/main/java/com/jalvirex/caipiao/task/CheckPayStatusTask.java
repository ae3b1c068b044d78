/*
 * Posts the first request argument to the payment status endpoint and parses a
 * CheckPayStatusResponse, with BaseNetTask handling dialogs.
 */
package com.jalvirex.caipiao.task;

import android.content.Context;

import com.jalvirex.caipiao.net.NetClient;
import com.jalvirex.caipiao.request.CheckPayStatusRequest;
import com.jalvirex.caipiao.response.CheckPayStatusResponse;

public class CheckPayStatusTask extends BaseNetTask<CheckPayStatusRequest, Void, CheckPayStatusResponse>{

	public CheckPayStatusTask(Context context) {
		super(context);
	}
	@Override
	protected CheckPayStatusResponse doRequest(CheckPayStatusRequest... params)
			throws Throwable {
		// An execute call without arguments fails on params[0].
		return NetClient.postAndParse("http://app.lottery.example/v1.0/payment/status", params[0],
				CheckPayStatusResponse.class);
	}

}
