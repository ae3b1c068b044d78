/*
 * Fetches one page of collected lotteries; the page number is fixed when the task is constructed.
 */
package com.jalvirex.caipiao.task;

import android.content.Context;

import com.jalvirex.caipiao.net.NetClient;
import com.jalvirex.caipiao.request.MyLotteryRequest;
import com.jalvirex.caipiao.response.CollectLotteryResponse;
import com.jalvirex.caipiao.response.EnvelopResultRequst;

public class CollectListTask extends BaseNetTask<MyLotteryRequest, Void, CollectLotteryResponse> {
	private int pageIndex;
	public CollectListTask(Context context, boolean showProgress, int page) {
		super(context, showProgress);
		this.pageIndex = page;
	}

	@Override
	protected CollectLotteryResponse doRequest(MyLotteryRequest... params)
			throws Throwable {
		EnvelopResultRequst envelopResultRequst = new EnvelopResultRequst();
		envelopResultRequst.page = pageIndex;
		return NetClient.getAndParse("http://app.lottery.example/v1.0/collection/list",
				envelopResultRequst, CollectLotteryResponse.class);
	}

}
