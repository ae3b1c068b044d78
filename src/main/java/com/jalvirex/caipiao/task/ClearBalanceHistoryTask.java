/*
 * Issues a GET to the balance history delete endpoint with a null request, so no parameters are
 * added, and parses the reply as BasicResponse.
 */
package com.jalvirex.caipiao.task;

import android.content.Context;

import com.jalvirex.caipiao.net.NetClient;
import com.jalvirex.caipiao.response.BasicResponse;

public class ClearBalanceHistoryTask extends
		BaseNetTask<Void, Void, BasicResponse> {
	public ClearBalanceHistoryTask(Context context, boolean showWaittingDialog) {
		super(context, showWaittingDialog);
	}

	@Override
	protected BasicResponse doRequest(Void... params) throws Throwable {

		return NetClient.getAndParse("http://app.lotteryservice.example/balance/delete_history", null,
				BasicResponse.class);
	}

}
