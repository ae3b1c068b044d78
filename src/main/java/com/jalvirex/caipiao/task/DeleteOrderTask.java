/*
 * Deletes one order by id: doRequest copies the constructor's orderId into a DeteleOrderRequst as
 * order_id, sends it with a GET and parses the reply as DeteleOrderResponse.
 */
package com.jalvirex.caipiao.task;

import android.content.Context;

import com.jalvirex.caipiao.net.NetClient;
import com.jalvirex.caipiao.response.DeteleOrderRequst;
import com.jalvirex.caipiao.response.DeteleOrderResponse;

public class DeleteOrderTask extends
		BaseNetTask<Void, Void, DeteleOrderResponse> {
	/**
	 * Kept exactly as given, null included, and sent as order_id.
	 */
	private String orderId;

	public DeleteOrderTask(Context context, boolean showWaittingDialog,
			String orderId) {
		super(context, showWaittingDialog);
		this.orderId = orderId;
	}

	@Override
	protected DeteleOrderResponse doRequest(Void... arg0) throws Throwable {

		DeteleOrderRequst request = new DeteleOrderRequst();
		request.order_id = orderId;
		return NetClient.getAndParse("http://app.lotteryservice.example/order/delete",
				request, DeteleOrderResponse.class);
	}

}
