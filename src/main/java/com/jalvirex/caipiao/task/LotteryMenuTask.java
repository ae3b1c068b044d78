/*
 * Requests the home menu of lottery types with a GET and no request object, and parses the reply
 * as LotteryTypeResponse; the task itself keeps no state.
 */
package com.jalvirex.caipiao.task;

import android.content.Context;

import com.jalvirex.caipiao.net.NetClient;
import com.jalvirex.caipiao.response.LotteryTypeResponse;

public class LotteryMenuTask extends
		BaseNetTask<Void, Void, LotteryTypeResponse> {

	public LotteryMenuTask(Context context, boolean showWaittingDialog) {
		super(context, showWaittingDialog);
	}

	@Override
	protected LotteryTypeResponse doRequest(Void... arg0) throws Throwable {
		return NetClient.getAndParse("http://app.lotteryservice.example/v1.0/home/menu", null,
				LotteryTypeResponse.class);
	}

}
