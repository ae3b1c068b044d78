/*
 * Fetches one page of results for an envelope by sending its id, the page number given to the
 * constructor and a fixed page size, and parses the GET reply as EnvelopeResultResponse. All
 * request data comes from fields set at construction.
 */
package com.jalvirex.caipiao.task;

import android.content.Context;

import com.jalvirex.caipiao.net.NetClient;
import com.jalvirex.caipiao.request.MyLotteryRequest;
import com.jalvirex.caipiao.response.EnvelopResultRequst;
import com.jalvirex.caipiao.response.EnvelopeResultResponse;

public class EnvelopeResultTask
		extends
		BaseNetTask<MyLotteryRequest, Void, EnvelopeResultResponse> {
	
	/**
	 * Fixed at 10; no constructor or setter changes it, so every request sends page_size 10.
	 */
	private int pageSize = 10;
	private String envelopeId;
	private int page;

	public EnvelopeResultTask(Context context, boolean showWaittingDialog,
			String envelopeId,int page) {
		super(context, showWaittingDialog);
		this.envelopeId = envelopeId;
		this.page = page;
	}

	@Override
	protected EnvelopeResultResponse doRequest(MyLotteryRequest... params)
			throws Throwable {

		EnvelopResultRequst request = new EnvelopResultRequst();
		request.id = envelopeId;
		request.page = page;
		request.page_size = pageSize;
		return NetClient.getAndParse("http://app.lotteryservice.example/envelope/result", request,
				EnvelopeResultResponse.class);
	}

}
