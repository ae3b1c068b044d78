package com.jalvirex.caipiao.square;

import com.jalvirex.caipiao.net.NetClient;
import com.jalvirex.caipiao.request.MyLotteryRequest;
import com.jalvirex.caipiao.response.CollectLotteryResponse;
import com.jalvirex.caipiao.response.MyLotteryResponse;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** The logged-in user's orders and collection at the stand-in, through the app's own client and beans. */
final class SquareFixtures {

	/** The user's orders: id to payment status ("0" unpaid, "1" paid). */
	static Map<String, String> orders() throws Exception {
		Map<String, String> out = new HashMap<>();
		MyLotteryResponse r = NetClient.getAndParse("http://app.lottery.example/v1.0/order/list", new MyLotteryRequest(1, null, null),
				MyLotteryResponse.class);
		for (MyLotteryResponse.OrderLotteryInfo o : r.data.rows) {
			out.put(o.order_id, o.payment_status);
		}
		return out;
	}

	/** The ids of the orders the user collected. */
	static Set<String> collected() throws Exception {
		Set<String> out = new HashSet<>();
		CollectLotteryResponse r = NetClient.getAndParse("http://app.lottery.example/v1.0/collection/list", null,
				CollectLotteryResponse.class);
		for (CollectLotteryResponse.OrderInfo.CollectLottery c : r.data.items) {
			out.add(c.order.id);
		}
		return out;
	}
}
