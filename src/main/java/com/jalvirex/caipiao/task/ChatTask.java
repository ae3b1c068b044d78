/*
 * Requests chat data with a parameterless GET, parsing a ChatResponse; dialogs and errors follow
 * BaseNetTask.
 */
package com.jalvirex.caipiao.task;

import android.content.Context;

import com.jalvirex.caipiao.net.NetClient;
import com.jalvirex.caipiao.response.ChatResponse;

public class ChatTask extends BaseNetTask<Void, Void, ChatResponse>{

	public ChatTask(Context context, boolean showProgress) {
		super(context, showProgress);
	}
	@Override
	protected ChatResponse doRequest(Void... params)
			throws Throwable {
		return NetClient.getAndParse("http://app.lottery.example/authorize/chat", null,
				ChatResponse.class);
	}

}
