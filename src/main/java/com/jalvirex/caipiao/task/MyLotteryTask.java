/*
 * Loads the order list by forwarding the first MyLotteryRequest passed to execute, together with
 * the order list URL, to NetClient.getAndParse.
 */
package com.jalvirex.caipiao.task;

import android.content.Context;

import com.jalvirex.caipiao.net.NetClient;
import com.jalvirex.caipiao.request.MyLotteryRequest;
import com.jalvirex.caipiao.response.MyLotteryResponse;

public class MyLotteryTask extends BaseNetTask<MyLotteryRequest, Void, MyLotteryResponse> {

	public MyLotteryTask(Context context,boolean showDialog) {
		super(context,showDialog);
	}

	@Override
	protected MyLotteryResponse doRequest(MyLotteryRequest... params)
			throws Throwable {
		// execute must receive at least one request; with none, the empty varargs array makes
		// params[0] throw ArrayIndexOutOfBoundsException.
		return NetClient.getAndParse("http://app.lottery.example/v1.0/order/list", params[0], MyLotteryResponse.class);
	}
}
