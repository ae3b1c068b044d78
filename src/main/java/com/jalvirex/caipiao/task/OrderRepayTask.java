/*
 * Retries payment for an order. The first OrderRePayRequest passed to execute goes with the cart
 * repay URL to NetClient.postAndParse. The result is parsed into the same OrderPayResponse class
 * that OrderPayTask uses.
 */
package com.jalvirex.caipiao.task;

import android.content.Context;

import com.jalvirex.caipiao.net.NetClient;
import com.jalvirex.caipiao.request.OrderRePayRequest;
import com.jalvirex.caipiao.response.OrderPayResponse;

public class OrderRepayTask extends BaseNetTask<OrderRePayRequest, Void, OrderPayResponse> {
	
	public OrderRepayTask(Context context,boolean showDialog,boolean isFalseFinish) {
		super(context,showDialog,isFalseFinish);
	}

	@Override
	protected OrderPayResponse doRequest(OrderRePayRequest... params) throws Throwable {
		return NetClient.postAndParse("http://app.lottery.example/v1.0/cart/repay", params[0], OrderPayResponse.class);
	}
}
