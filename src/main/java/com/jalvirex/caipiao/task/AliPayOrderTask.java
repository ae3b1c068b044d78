/*
 * Posts a payment order request built from the amount and optional order id given to the
 * constructor, and parses the reply as PayResponse.
 */
package com.jalvirex.caipiao.task;

import android.content.Context;

import com.jalvirex.caipiao.net.NetClient;
import com.jalvirex.caipiao.request.AliPayOrderNoRequest;
import com.jalvirex.caipiao.response.PayResponse;

public class AliPayOrderTask extends BaseNetTask<Void, Void, PayResponse> {
	public AliPayOrderTask(Context context, boolean showWaittingDialog,
			String orderId,String amount) {
		super(context, showWaittingDialog);
		this.orderId = orderId;
		this.amount = amount;
	}

	private String orderId;
	private String amount;

	@Override
	protected PayResponse doRequest(Void... params) throws Throwable {
		AliPayOrderNoRequest request = new AliPayOrderNoRequest();
		request.amount=amount;
		// A null orderId leaves order_id at whatever AliPayOrderNoRequest starts with, so only the
		// amount is set on the request.
		if (null != orderId) {
			request.order_id = orderId;
		}
		return NetClient.postAndParse(
				"http://app.lotteryservice.example/payment/wft_ali_order", request,
				PayResponse.class);
	}

}
