/*
 * Fetches chat room members. The room id, last id and page size given to the constructor are
 * copied into a MemberList request. That request goes with the room_members URL to
 * NetClient.getAndParse, which produces a MemberResponse.
 */
package com.jalvirex.caipiao.task;

import android.content.Context;

import com.jalvirex.caipiao.net.NetClient;
import com.jalvirex.caipiao.request.MyLotteryRequest;
import com.jalvirex.caipiao.response.MemberList;
import com.jalvirex.caipiao.response.MemberResponse;

public class MemberListTask extends BaseNetTask<MyLotteryRequest, Void, MemberResponse> {
	private String roomId;
	private String lastId;
	private int pageSize;
	
	public MemberListTask(Context context, boolean showDialog,String roomId,String lastId,int pageSize) {
		super(context, showDialog);
		this.roomId = roomId;
		this.lastId = lastId;
		this.pageSize = pageSize;
	}

	@Override
	protected MemberResponse doRequest(MyLotteryRequest... params)
			throws Throwable {
		MemberList memberList = new MemberList();
		memberList.rid = roomId;
		// All three constructor values are sent unchanged, including any nulls.
		memberList.last_id = lastId;
		memberList.page_size = pageSize;
		return NetClient.getAndParse("http://app.lottery.example/chat/room_members", memberList, MemberResponse.class);
	}

}
