/*
 * Removes a followed item by sending its mid and a numeric type, as a string, to the follow delete
 * endpoint; the reply is parsed with getAndParseChecked into SetFocusResponse.
 */
package com.jalvirex.caipiao.task;

import android.content.Context;

import com.jalvirex.caipiao.net.NetClient;
import com.jalvirex.caipiao.response.SetFocusRequst;
import com.jalvirex.caipiao.response.SetFocusResponse;

public class CancelFocusTask extends BaseNetTask<Void, Void, SetFocusResponse> {
	private String mid = "";

	private int type = 1;

	public CancelFocusTask(Context context, boolean isWaittingView,
			String mid, int type) {
		super(context, isWaittingView);
		this.mid = mid;
		this.type = type;
	}

	@Override
	protected SetFocusResponse doRequest(Void... params) throws Throwable {

		SetFocusRequst request = new SetFocusRequst();
		request.setMid(mid);
		// The int is turned into text by string concatenation, e.g. 2 becomes "2".
		request.type = type + "";

		return NetClient.getAndParseChecked("http://app.lotteryservice.example/follow/delete",
				request, SetFocusResponse.class);
	}
}
