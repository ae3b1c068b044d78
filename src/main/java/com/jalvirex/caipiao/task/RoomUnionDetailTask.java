/*
 * Fetches room details by setting the constructor's room id as rid on a QueryRoomInfoRequst and
 * passing it with the room_info URL to NetClient.getAndParse, which yields a RoomUnionDetail. Only
 * the URL and the response class differ from RoomUnionDetailNewTask.
 */
package com.jalvirex.caipiao.task;

import android.content.Context;

import com.jalvirex.caipiao.net.NetClient;
import com.jalvirex.caipiao.response.QueryRoomInfoRequst;
import com.jalvirex.caipiao.response.RoomUnionDetail;

public class RoomUnionDetailTask extends BaseNetTask<Void, Void, RoomUnionDetail> {

	private String roomId;
	
	public RoomUnionDetailTask(Context context, boolean showDialog,String roomId) {
		super(context, showDialog);
		this.roomId = roomId;
	}
	
	@Override
	protected RoomUnionDetail doRequest(Void... params)
			throws Throwable {
		QueryRoomInfoRequst queryRoomInfoRequst = new QueryRoomInfoRequst();
		queryRoomInfoRequst.rid = roomId;
		return NetClient.getAndParse("http://app.lottery.example/chat/room_info", queryRoomInfoRequst, RoomUnionDetail.class);
	}
}
