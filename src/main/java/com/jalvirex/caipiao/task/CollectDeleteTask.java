/*
 * Deletes one collected order by id through getAndParseChecked; the id is supplied in the
 * constructor, not through execute arguments.
 */
package com.jalvirex.caipiao.task;

import android.content.Context;

import com.jalvirex.caipiao.net.NetClient;
import com.jalvirex.caipiao.response.CollectRequst;
import com.jalvirex.caipiao.response.CollectResponse;

public class CollectDeleteTask extends BaseNetTask<Void, Void, CollectResponse> {
	private String orderId = "";
	public CollectDeleteTask(Context context, boolean showProgress, String orderId) {
		super(context, showProgress);
		this.orderId = orderId;
	}

	@Override
	protected CollectResponse doRequest(Void... params)
			throws Throwable {
		// The request object is built on each call, so the retry in BaseNetTask sends the same id
		// again.
		CollectRequst requst = new CollectRequst();
		requst.order_id = this.orderId;
		return NetClient.getAndParseChecked("http://app.lottery.example/v1.0/collection/delete",
				requst, CollectResponse.class);
	}

}
