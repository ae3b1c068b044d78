/*
 * Creates an envelope by posting the amount, count and title given at construction.
 */
package com.jalvirex.caipiao.task;

import android.content.Context;

import com.jalvirex.caipiao.net.NetClient;
import com.jalvirex.caipiao.response.CreatEnvelopeResponse;
import com.jalvirex.caipiao.response.CreateEnvelopeRequst;

public class CreateEnvelopeTask extends BaseNetTask<Void, Void, CreatEnvelopeResponse>{
	private String money;
	private String num;
	private String title;
	public CreateEnvelopeTask(Context context, boolean showProgress, String money, String num, String title) {
		super(context, showProgress);
		this.money = money;
		this.num = num;
		this.title = title;
	}
	@Override
	protected CreatEnvelopeResponse doRequest(Void... params)
			throws Throwable {
		// The three strings are copied unchanged into the request, so any formatting or validation
		// must happen before construction.
		CreateEnvelopeRequst requst = new CreateEnvelopeRequst();
		requst.money = this.money;
		requst.num = this.num;
		requst.title = this.title;
		return NetClient.postAndParse("http://app.lottery.example/envelope/create", requst,
				CreatEnvelopeResponse.class);
	}

}
