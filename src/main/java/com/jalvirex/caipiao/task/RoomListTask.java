/*
 * Fetches the chat room list by calling NetClient.getAndParse on the roomlist URL with a null
 * request object, and returns the RoomListResponse.
 */
package com.jalvirex.caipiao.task;

import android.content.Context;

import com.jalvirex.caipiao.net.NetClient;
import com.jalvirex.caipiao.response.RoomListResponse;

public class RoomListTask extends BaseNetTask<Void, Void, RoomListResponse> {

	public RoomListTask(Context context, boolean showDialog) {
		super(context, showDialog);
	}

	@Override
	protected RoomListResponse doRequest(Void... params) throws Throwable {
		return NetClient.getAndParse("http://app.lottery.example/chat/roomlist", null, RoomListResponse.class);
	}
}
