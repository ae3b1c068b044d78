/*
 * Loads chat messages from an optional start id or start time, routing by message type. Type 3
 * goes to the custom_message endpoint without a room id. Any other type goes to room_message with
 * the room id set on the RoomMessageRequst.
 */
package com.jalvirex.caipiao.task;

import android.content.Context;

import com.jalvirex.caipiao.net.NetClient;
import com.jalvirex.caipiao.response.RoomMessageRequst;
import com.jalvirex.caipiao.response.RoomMessageResponse;

public class RoomMessageTask extends BaseNetTask<Void, Void, RoomMessageResponse> {

	private String roomId;
	private String startId;
	private String startTime;
	private int messageType; // 3代表自定义消息
	
	public RoomMessageTask(Context context, boolean showDialog, String roomId,
			String startId, String startTime,int messageType) {
		super(context, showDialog);
		this.roomId = roomId;
		this.startId = startId;
		this.startTime = startTime;
		this.messageType = messageType;
	}

	@Override
	protected RoomMessageResponse doRequest(Void... params) throws Throwable {
		RoomMessageRequst roomMessageRequst = new RoomMessageRequst();
		// Null start values are skipped, so the request keeps whatever those fields hold after
		// construction.
		if (startId != null) {
			roomMessageRequst.setStart_id(startId);
		}
		if (startTime != null) {
			roomMessageRequst.setStart_time(startTime);
		}

		// For example, messageType 1 sends the start fields plus rid to room_message.
		if(messageType == 3){
			return NetClient.getAndParse("http://app.lottery.example/chat/custom_message", roomMessageRequst, RoomMessageResponse.class);
		}else{
			roomMessageRequst.setRid(roomId);
			return NetClient.getAndParse("http://app.lottery.example/chat/room_message", roomMessageRequst, RoomMessageResponse.class);
		}
	}

}
