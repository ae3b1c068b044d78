/*
 * Sends the first FeedBackRequest passed at execution to the feedback endpoint with a GET and
 * parses the reply as BasicResponse.
 */
package com.jalvirex.caipiao.task;

import android.content.Context;

import com.jalvirex.caipiao.net.NetClient;
import com.jalvirex.caipiao.request.FeedBackRequest;
import com.jalvirex.caipiao.response.BasicResponse;

public class FeedbackTask extends BaseNetTask<FeedBackRequest, Void, BasicResponse> {
	public FeedbackTask(Context context) {
		super(context);
	}

	@Override
	protected BasicResponse doRequest(FeedBackRequest... params) throws Throwable {
		// If execution passes no request, params[0] throws.
		return NetClient.getAndParse("http://app.lotteryservice.example/v1.0/about/feedback",
				params[0], BasicResponse.class);
	}
}
