/*
 * Fetches the football Beidan data with a GET that sends no parameters, parsing it as a
 * MixturePassResponse like the basketball task.
 */
package com.jalvirex.caipiao.task;

import android.content.Context;

import com.jalvirex.caipiao.net.NetClient;
import com.jalvirex.caipiao.response.MixturePassResponse;

public class FootballBeidanTask extends BaseNetTask<Void, Void, MixturePassResponse>{

	public FootballBeidanTask(Context context, boolean showProgress) {
		super(context, showProgress);
	}
	@Override
	protected MixturePassResponse doRequest(Void... params)
			throws Throwable {
		return NetClient.getAndParse("http://app.lottery.example/football/beidan", null,
				MixturePassResponse.class);
	}

}
