/*
 * Obtains a payment order number. doRequest posts an AliPayOrderNoRequest carrying the amount and,
 * when present, the order id, then returns the parsed PayResponse.
 */
package com.jalvirex.caipiao.task;

import android.content.Context;

import com.jalvirex.caipiao.net.NetClient;
import com.jalvirex.caipiao.request.AliPayOrderNoRequest;
import com.jalvirex.caipiao.response.PayResponse;

/**
 * 获取微信支付订单号
 */

public class WeixinOrderTask extends BaseNetTask<Void, Void, PayResponse> {

    private String orderId;
	private String amount;

    public WeixinOrderTask(Context context, boolean progressVisible, String orderId,String amount) {
        super(context, progressVisible);
        this.orderId = orderId;
		this.amount = amount;
    }

    @Override
    protected PayResponse doRequest(Void... params) throws Throwable {
        AliPayOrderNoRequest requst = new AliPayOrderNoRequest();
		requst.amount = this.amount;
		// order_id is set only when orderId is non-null, so a null id leaves that field as the
		// request object created it. amount is always set, even when null.
		if (this.orderId != null) {
			requst.order_id = this.orderId;
		}
        return NetClient.postAndParse("https://app.sportsapp.example/payment/wft_weixin_order", requst, PayResponse.class);
    }

}
