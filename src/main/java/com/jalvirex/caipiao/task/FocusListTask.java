/*
 * Fetches the follow list of a given type for the current session user. When a user id exists, the
 * request carries that uid and a token derived from it by CommonUtils.encodeString, and the reply
 * is parsed with getAndParseChecked into FocusResponse.
 */
package com.jalvirex.caipiao.task;

import android.content.Context;

import com.jalvirex.caipiao.commons.util.CommonUtils;
import com.jalvirex.caipiao.core.UserSession;
import com.jalvirex.caipiao.net.NetClient;
import com.jalvirex.caipiao.response.FocusRequst;
import com.jalvirex.caipiao.response.FocusResponse;

public class FocusListTask extends BaseNetTask<Void, Void, FocusResponse> {

	private String defaultValue = "";
	private String uid = "";
	private String token = "";
	private int type = 1;

	public FocusListTask(Context context, boolean isWaittingView, int type) {
		super(context, isWaittingView);
		this.type = type;
	}

	@Override
	protected FocusResponse doRequest(Void... params) throws Throwable {

		FocusRequst request = new FocusRequst();

		uid = UserSession.getUserId();
		// With a null or empty uid the request is sent without uid, token or type, so the type
		// given to the constructor is not applied.
		if (null == uid || defaultValue.equals(uid)) {

		} else {
			token = CommonUtils.encodeString(uid + "YOUR_TOKEN_SALT");// 生成Token
			request.setUid(uid);
			request.setToken(token);
			request.type = type;
		}
		return NetClient.getAndParseChecked("http://web.lotteryservice.example/api/follow/list",
				request, FocusResponse.class);
	}
}
