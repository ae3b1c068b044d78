/*
 * Fetches the followed-matches list by calling NetClient.getAndParse on a fixed URL with a null
 * request object, and returns a MatchesResponse.
 */
package com.jalvirex.caipiao.task;

import android.content.Context;

import com.jalvirex.caipiao.net.NetClient;
import com.jalvirex.caipiao.response.MatchesResponse;

public class MatchesTask extends BaseNetTask<Void, Void, MatchesResponse> {

	public MatchesTask(Context context, boolean isShowDialog) {
		super(context, isShowDialog);
	}

	@Override
	protected MatchesResponse doRequest(Void... params) throws Throwable {
		return NetClient.getAndParse("http://app.lottery.example/follow/matches", null, MatchesResponse.class);
	}
	
}
