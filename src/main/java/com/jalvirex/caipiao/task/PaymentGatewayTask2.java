/*
 * Loads payment gateway data by calling NetClient.getAndParse on the lang/payment URL with no
 * request object, and returns the parsed PaymentGatewayResponse. Only a context is needed.
 */
package com.jalvirex.caipiao.task;

import android.content.Context;

import com.jalvirex.caipiao.net.NetClient;
import com.jalvirex.caipiao.response.PaymentGatewayResponse;

public class PaymentGatewayTask2 extends BaseNetTask<Void, Void, PaymentGatewayResponse> {

	public PaymentGatewayTask2(Context context) {
		super(context);
	}

	@Override
	protected PaymentGatewayResponse doRequest(Void... params) throws Throwable {
		return NetClient.getAndParse("http://app.lottery.example/lang/payment", null, PaymentGatewayResponse.class);
	}
}
