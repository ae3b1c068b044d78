/*
 * Deletes a set of orders selected by a type string: the value goes into a DeteleOrderListRequst,
 * which is sent with a GET to the multi-delete endpoint, and the reply is parsed as
 * DeteleOrderResponse.
 */
package com.jalvirex.caipiao.task;

import android.content.Context;

import com.jalvirex.caipiao.net.NetClient;
import com.jalvirex.caipiao.response.DeteleOrderListRequst;
import com.jalvirex.caipiao.response.DeteleOrderResponse;

public class DeleteOrdersTask extends
		BaseNetTask<Void, Void, DeteleOrderResponse> {
	/**
	 * Forwarded unchanged as the request's type.
	 */
	private String type;

	public DeleteOrdersTask(Context context, boolean showWaittingDialog,
			String type) {
		super(context, showWaittingDialog);
		this.type = type;
	}

	@Override
	protected DeteleOrderResponse doRequest(Void... arg0) throws Throwable {

		DeteleOrderListRequst request = new DeteleOrderListRequst();
		request.type = type;
		return NetClient.getAndParse("http://app.lotteryservice.example/order/multi_delete",
				request,DeteleOrderResponse.class);
	}

}
