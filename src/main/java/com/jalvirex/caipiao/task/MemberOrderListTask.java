/*
 * Retrieves the orders shared in a chat room. The room id, sort key and last id from the
 * constructor fill a MemberOrderList. That object goes with the share_order_list URL to
 * NetClient.getAndParse and comes back as a MemberOrderResponse.
 */
package com.jalvirex.caipiao.task;

import android.content.Context;

import com.jalvirex.caipiao.net.NetClient;
import com.jalvirex.caipiao.request.MyLotteryRequest;
import com.jalvirex.caipiao.response.MemberOrderList;
import com.jalvirex.caipiao.response.MemberOrderResponse;

public class MemberOrderListTask extends BaseNetTask<MyLotteryRequest, Void, MemberOrderResponse> {
	private String roomId;
	private String orderBy;
	private String lastId;
	
	public MemberOrderListTask(Context context, boolean showDialog,String roomId,String orderBy,String lastId) {
		super(context, showDialog);
		this.roomId = roomId;
		this.orderBy = orderBy;
		this.lastId = lastId;
	}

	@Override
	protected MemberOrderResponse doRequest(MyLotteryRequest... params)
			throws Throwable {
		MemberOrderList memberOrderList = new MemberOrderList();
		// Each field is copied exactly as given; the task neither checks nor defaults orderBy or
		// lastId.
		memberOrderList.room_id = roomId;
		memberOrderList.order_by = orderBy;
		memberOrderList.last_id = lastId;

		return NetClient.getAndParse("http://app.lottery.example/v1.0/chat/share_order_list", memberOrderList, MemberOrderResponse.class);
	}
}
