package com.jalvirex.caipiao.testing;

import com.jalvirex.caipiao.net.NetClient;
import com.jalvirex.caipiao.request.OrderPayRequest;
import com.jalvirex.caipiao.request.OrderRePayRequest;
import com.jalvirex.caipiao.response.CollectRequst;
import com.jalvirex.caipiao.response.CollectResponse;
import com.jalvirex.caipiao.response.OrderPayResponse;
import com.jalvirex.caipiao.response.PointResponse;
import com.jalvirex.caipiao.response.RewardRequst;

/**
 * What the logged-in user did before a test (bought, paid, saved, tipped), sent to the
 * stand-in through the app's own client and request beans.
 */
public final class Fixtures {

	private Fixtures() {
	}

	/** Places a bet order of this amount (a stake detail the stand-in stores as sent); pays it from the balance when asked. */
	public static String order(int amount, boolean pay) throws Exception {
		OrderPayRequest bet = new OrderPayRequest("{\"amount\":" + amount
				+ ",\"lottery_type\":\"2\",\"lottery_sub_type\":\"206\",\"lottery_multiple\":\"1\",\"method\":\"all\"}");
		String id = NetClient.<OrderPayResponse>postAndParse("http://app.lottery.example/v1.0/cart/pay", bet, OrderPayResponse.class)
				.data.get(0).order_id;
		if (pay) {
			OrderRePayRequest repay = new OrderRePayRequest();
			repay.order_id = id;
			NetClient.postAndParse("http://app.lottery.example/v1.0/cart/repay", repay, OrderPayResponse.class);
		}
		return id;
	}

	/** Tips another user from the balance (the only money that reaches a user's main balance here). */
	public static void reward(String uid, int amount) throws Exception {
		RewardRequst reward = new RewardRequst();
		reward.setUid(uid);
		reward.setAmount(String.valueOf(amount));
		NetClient.getAndParseChecked("http://app.lottery.example/reward/pay", reward, PointResponse.class);
	}

	/** Saves an order to the user's collection. */
	public static void collect(String orderId) throws Exception {
		CollectRequst collect = new CollectRequst();
		collect.order_id = orderId;
		NetClient.getAndParseChecked("http://app.lottery.example/v1.0/collection/add", collect, CollectResponse.class);
	}
}
