/*
 * Pays a cart by passing the first OrderPayRequest from execute, together with the cart pay URL,
 * to NetClient.postAndParse, and returns the OrderPayResponse.
 */
package com.jalvirex.caipiao.task;

import android.content.Context;

import com.jalvirex.caipiao.net.NetClient;
import com.jalvirex.caipiao.request.OrderPayRequest;
import com.jalvirex.caipiao.response.OrderPayResponse;

public class OrderPayTask extends BaseNetTask<OrderPayRequest, Void, OrderPayResponse> {
	
	public OrderPayTask(Context context) {
		super(context);
	}

	@Override
	protected OrderPayResponse doRequest(OrderPayRequest... params) throws Throwable {
		// At least one request must be passed to execute, or params[0] throws.
		return NetClient.postAndParse("http://app.lottery.example/v1.0/cart/pay", params[0], OrderPayResponse.class);
	}
}
