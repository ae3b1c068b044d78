/*
 * Requests the payment gateway endpoint, sending the device model string from Build.MODEL in a
 * ModelRequst, and parses the GET reply as GatewayResponse.
 */
package com.jalvirex.caipiao.task;

import android.content.Context;
import android.os.Build;

import com.jalvirex.caipiao.net.NetClient;
import com.jalvirex.caipiao.response.GatewayResponse;
import com.jalvirex.caipiao.response.ModelRequst;

public class PaymentGatewayTask extends
		BaseNetTask<Void, Void, GatewayResponse> {

	public PaymentGatewayTask(Context context) {
		super(context);
	}

	@Override
	protected GatewayResponse doRequest(Void... arg0) throws Throwable {

		ModelRequst request = new ModelRequst();
		// Build.MODEL is the device's end-user model name as reported by Android.
		request.model = Build.MODEL;
		return NetClient.getAndParse("http://app.lotteryservice.example/payment/gateway", request,
				GatewayResponse.class);
	}

}
