/*
 * Network task that posts a payment order request as a form and parses the reply into an
 * AliPayOrderNoResponse through fromjson. doRequest sends only params[0], so running it with no
 * request throws ArrayIndexOutOfBoundsException.
 */
package com.jalvirex.caipiao.task;

import android.content.Context;

import com.jalvirex.caipiao.net.NetClient;
import com.jalvirex.caipiao.request.AliPayOrderNoRequest;
import com.jalvirex.caipiao.response.AliPayOrderNoResponse;

/**
 * 添加支付宝订单任务
 * 
 */
public class AliPayOrderNoTask extends BaseNetTask<AliPayOrderNoRequest, Void, AliPayOrderNoResponse> {

	public AliPayOrderNoTask(Context context) {
		super(context);
	}

	@Override
	protected AliPayOrderNoResponse doRequest(AliPayOrderNoRequest... params) throws Throwable {
		String requestUrl = "https://app.sportsapp.example/v1.0/payment/alipay_mobile";
		AliPayOrderNoResponse response = new AliPayOrderNoResponse();
		response.fromjson(NetClient.postForm(requestUrl, params[0]));
		return response;
	}

}
