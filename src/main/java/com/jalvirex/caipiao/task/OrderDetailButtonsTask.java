/*
 * Asks for the action buttons of one order. The constructor records the order id and five flags.
 * doRequest copies a flag onto the OrderDetailButtonsRequst only when it equals 1, then calls
 * NetClient.getAndParseChecked to get an OrderDetailButtonsResponse.
 */
package com.jalvirex.caipiao.task;

import android.content.Context;

import com.jalvirex.caipiao.net.NetClient;
import com.jalvirex.caipiao.response.OrderDetailButtonsRequst;
import com.jalvirex.caipiao.response.OrderDetailButtonsResponse;

public class OrderDetailButtonsTask extends BaseNetTask<Void, Void, OrderDetailButtonsResponse> {

	/**
	 * Each need flag has an effect only when it is 1, although the constructor stores any int.
	 */
	private int needPay;
	private int needReward;
	private int needDelete;
	private int needFollow;
	private int needCollect;
	private String orderId;
	
	// userId is accepted but not sent with the request
	public OrderDetailButtonsTask(Context context,boolean isShowDialog,String userId,String orderId,int needPay,int needReward,int needDelete,int needFollow,int needCollect){
		super(context, isShowDialog);
		this.orderId = orderId;
		this.needPay = needPay;
		this.needReward = needReward;
		this.needDelete = needDelete;
		this.needFollow = needFollow;
		this.needCollect = needCollect;	
	}
	
	@Override
	protected OrderDetailButtonsResponse doRequest(Void... params)
			throws Throwable {
		OrderDetailButtonsRequst orderDetailButtonsRequst = new OrderDetailButtonsRequst();
		orderDetailButtonsRequst.order_id = orderId;
		
		// A flag other than 1 is not copied, so the matching request field keeps its initial
		// value. For example, needPay 1 with needDelete 0 sets need_pay to 1 and leaves
		// need_delete untouched.
		if(needPay == 1){
			orderDetailButtonsRequst.need_pay = needPay;
		}
		
		if(needReward == 1){
			orderDetailButtonsRequst.need_reward = needReward;
		}
		
		if(needDelete == 1){
			orderDetailButtonsRequst.need_delete = needDelete;
		}
		
		if(needFollow == 1){
			orderDetailButtonsRequst.need_follow = needFollow;
		}
		
		if(needCollect == 1){
			orderDetailButtonsRequst.need_collect = needCollect;
		}
		
		return NetClient.getAndParseChecked("http://app.lottery.example/order/detail_buttons", orderDetailButtonsRequst, OrderDetailButtonsResponse.class);
	}

}
