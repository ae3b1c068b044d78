/*
 * Binds an account by mobile with a GET whose parameters come from the first request argument,
 * parsing a BasicResponse.
 */
package com.jalvirex.caipiao.task;

import android.content.Context;

import com.jalvirex.caipiao.net.NetClient;
import com.jalvirex.caipiao.request.XinNaWeiboRequest;
import com.jalvirex.caipiao.response.BasicResponse;

public class BindByMobileTask extends BaseNetTask<XinNaWeiboRequest, Void, BasicResponse>{

	public BindByMobileTask(Context context) {
		super(context);
	}
	@Override
	protected BasicResponse doRequest(XinNaWeiboRequest... params)
			throws Throwable {
		// At least one request argument is required; only the first is sent.
		return NetClient.getAndParse("http://app.lottery.example/v1.0/bind/bind_by_mobile", params[0],
				BasicResponse.class);
	}

}
