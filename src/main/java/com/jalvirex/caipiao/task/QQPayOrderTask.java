/*
 * Network task that requests a payment order. The amount and optional order id are kept from
 * construction and copied into a new AliPayOrderNoRequest when the task runs. NetClient posts that
 * request and parses the reply as PayResponse; showDialog is passed on to BaseNetTask.
 */
package com.jalvirex.caipiao.task;

import android.content.Context;

import com.jalvirex.caipiao.net.NetClient;
import com.jalvirex.caipiao.request.AliPayOrderNoRequest;
import com.jalvirex.caipiao.response.PayResponse;

public class QQPayOrderTask extends BaseNetTask<Void, Void, PayResponse> {
	private String orderId;
	private String amount;

	public QQPayOrderTask(Context context,boolean showDialog,String orderId,String amount) {
		super(context, showDialog);
		this.orderId = orderId;
		this.amount = amount;
	}

	@Override
	protected PayResponse doRequest(Void... params)
			throws Throwable {
		AliPayOrderNoRequest request = new AliPayOrderNoRequest();
		request.amount = amount;
		// When orderId is null, order_id keeps whatever value AliPayOrderNoRequest starts with.
		if (orderId != null) {
			request.order_id = orderId;
		}
		return NetClient.postAndParse("http://app.lottery.example/payment/wft_qq_order", request, PayResponse.class);
	}
}
