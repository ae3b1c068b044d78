/*
 * Fetches room details from the room_info_v2 endpoint. The room id given at construction becomes
 * the rid of a QueryRoomInfoRequst, which NetClient.getAndParse sends and parses into a
 * RoomUnionDetailNew. RoomUnionDetailTask does the same against room_info.
 */
package com.jalvirex.caipiao.task;

import android.content.Context;

import com.jalvirex.caipiao.net.NetClient;
import com.jalvirex.caipiao.response.QueryRoomInfoRequst;
import com.jalvirex.caipiao.response.RoomUnionDetailNew;

public class RoomUnionDetailNewTask extends BaseNetTask<Void, Void, RoomUnionDetailNew> {

	private String roomId;
	
	public RoomUnionDetailNewTask(Context context, boolean showDialog,String roomId) {
		super(context, showDialog);
		this.roomId = roomId;
	}
	
	@Override
	protected RoomUnionDetailNew doRequest(Void... params)
			throws Throwable {
		QueryRoomInfoRequst queryRoomInfoRequst = new QueryRoomInfoRequst();
		queryRoomInfoRequst.rid = roomId;
		return NetClient.getAndParse("http://app.lottery.example/chat/room_info_v2", queryRoomInfoRequst, RoomUnionDetailNew.class);
	}
}
