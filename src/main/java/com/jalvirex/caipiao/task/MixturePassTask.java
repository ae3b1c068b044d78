/*
 * Fetches football event data by calling NetClient.getAndParse on the event_with_single URL with a
 * null request object. It returns the parsed MixturePassResponse and needs no task parameters.
 */
package com.jalvirex.caipiao.task;

import android.content.Context;

import com.jalvirex.caipiao.net.NetClient;
import com.jalvirex.caipiao.response.MixturePassResponse;

public class MixturePassTask extends BaseNetTask<Void, Void, MixturePassResponse> {

	public MixturePassTask(Context context, boolean isShowDialog) {
		super(context, isShowDialog);
	}
	
	@Override
	protected MixturePassResponse doRequest(Void... params)
			throws Throwable {
		return NetClient.getAndParse("http://app.lottery.example/v1.0/football/event_with_single",null, MixturePassResponse.class);
	}

}
