/*
 * Fetches event scores for one match, sending the id either as win_mid or through setMid depending
 * on useWinMid, and parses the GET reply as EventScoureResponse.
 */
package com.jalvirex.caipiao.task;

import android.content.Context;

import com.jalvirex.caipiao.net.NetClient;
import com.jalvirex.caipiao.response.EventScoureResponse;
import com.jalvirex.caipiao.response.SetFocusRequst;

public class EventScoreTask extends
		BaseNetTask<Void, Void, EventScoureResponse> {

	private String mid = "0";
	private boolean useWinMid = false;

	public EventScoreTask(Context context, boolean showWaittingDialog,
			String mid, boolean useWinMid) {
		super(context, showWaittingDialog);
		this.mid = mid;
		this.useWinMid = useWinMid;
	}

	@Override
	protected EventScoureResponse doRequest(Void... params) throws Throwable {

		SetFocusRequst request = new SetFocusRequst();
		// Only one key is set: true fills win_mid and leaves mid at its default, while false goes
		// through setMid and leaves win_mid unset.
		if (useWinMid) {
			request.win_mid = mid;
		} else {
			request.setMid(mid);
		}
		return NetClient.getAndParse("http://web.lotteryservice.example/api/event/score", request,
				EventScoureResponse.class);
	}

}
