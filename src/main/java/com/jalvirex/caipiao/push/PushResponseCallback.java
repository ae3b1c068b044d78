/*
 * Handles the chat-server response: for code 0 with non-null data it saves the first data entry as
 * the user's info and then asks the owning push service to start its connection. Every other
 * response, and an unavailable network, is ignored.
 */
package com.jalvirex.caipiao.push;

import android.content.Context;

import com.jalvirex.caipiao.core.UserPrefs;
import com.jalvirex.caipiao.response.ServerResponse;
import com.jalvirex.caipiao.task.ChatServerTask;

/**
 * PushResponseCallback 请求成功后保存用户信息并发起长连接服务请求。
 *
 */
class PushResponseCallback extends ChatServerTask {
	
	final Pushservice pushservice;
	
	PushResponseCallback(Pushservice pushservice, Context context, boolean isServerPage) {
		super(context, isServerPage);
		this.pushservice = pushservice;
	}
	
	@Override
	protected void onNetworkUnavailable() {
	
	}
	
	@Override
	protected void onResponse(ServerResponse response) {
		if (response != null && response.code == 0 && response.data != null) {
			// Only null data is checked, so data must hold at least one entry when code is 0.
			UserPrefs.saveUserInfo(response.data.get(0));
			pushservice.startPushConnection();
		}
	}
	
}
