/*
 * Loads the user's bind list with a parameterless GET parsed into BindXinNaWeiboInfoResponse,
 * using BaseNetTask's progress and error flow.
 */
package com.jalvirex.caipiao.task;

import android.content.Context;

import com.jalvirex.caipiao.net.NetClient;
import com.jalvirex.caipiao.response.BindXinNaWeiboInfoResponse;

public class BindInfoTask extends BaseNetTask<Void, Void, BindXinNaWeiboInfoResponse>{

	public BindInfoTask(Context context, boolean showProgress) {
		super(context, showProgress);
	}
	@Override
	protected BindXinNaWeiboInfoResponse doRequest(Void... params)
			throws Throwable {
		return NetClient.getAndParse("http://app.lottery.example/v1.0/bind/list", null,
				BindXinNaWeiboInfoResponse.class);
	}

}
