/*
 * Posts the first request argument to the cart balance check and parses a CheckBalanceResponse.
 */
package com.jalvirex.caipiao.task;

import android.content.Context;

import com.jalvirex.caipiao.net.NetClient;
import com.jalvirex.caipiao.request.OrderRePayRequest;
import com.jalvirex.caipiao.response.CheckBalanceResponse;

public class CheckBalanceTask extends BaseNetTask<OrderRePayRequest, Void, CheckBalanceResponse>{

	public CheckBalanceTask(Context context) {
		super(context);
	}
	@Override
	protected CheckBalanceResponse doRequest(OrderRePayRequest... params)
			throws Throwable {
		// Only params[0] is used, so the task must be executed with at least one request.
		return NetClient.postAndParse("http://app.lottery.example/cart/checkBalance", params[0],
				CheckBalanceResponse.class);
	}

}
