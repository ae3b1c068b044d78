/*
 * Fetches the stake detail of one order. The user id and order id from the constructor fill an
 * OrderStakeDetailRequst, which is sent with the stake_detail_v2 URL through
 * NetClient.getAndParseChecked to return an OrderStakeDetailResponse.
 */
package com.jalvirex.caipiao.task;

import android.content.Context;

import com.jalvirex.caipiao.net.NetClient;
import com.jalvirex.caipiao.response.OrderStakeDetailRequst;
import com.jalvirex.caipiao.response.OrderStakeDetailResponse;

public class OrderStakeDetailTask extends BaseNetTask<Void, Void, OrderStakeDetailResponse> {
	
	private String userId;
	private String orderId;

	public OrderStakeDetailTask(Context context,boolean showDialog,String userId,String orderId) {
		super(context, showDialog);
		this.userId = userId;
		this.orderId = orderId;
	}

	@Override
	protected OrderStakeDetailResponse doRequest(Void... params)
			throws Throwable {
		OrderStakeDetailRequst orderStakeDetailRequst = new OrderStakeDetailRequst();
		// Both ids are sent exactly as given, with no null check.
		orderStakeDetailRequst.uid = userId;
		orderStakeDetailRequst.order_id = orderId;
		return NetClient.getAndParseChecked("http://app.lottery.example/order/stake_detail_v2", orderStakeDetailRequst, OrderStakeDetailResponse.class);
	}
}
