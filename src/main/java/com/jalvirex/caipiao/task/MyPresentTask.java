/*
 * Fetches score history. The last id given at construction is set on a PresentRequst and sent with
 * the score history URL to NetClient.getAndParse, which yields a MyPresentResponse.
 */
package com.jalvirex.caipiao.task;

import android.content.Context;

import com.jalvirex.caipiao.net.NetClient;
import com.jalvirex.caipiao.request.MyLotteryRequest;
import com.jalvirex.caipiao.response.MyPresentResponse;
import com.jalvirex.caipiao.response.PresentRequst;

public class MyPresentTask extends BaseNetTask<MyLotteryRequest, Void, MyPresentResponse> {

	/**
	 * The "0" initializer is always overwritten by the constructor, so a null argument is sent as
	 * null.
	 */
	private String lastId = "0";
	
	public MyPresentTask(Context context, boolean showDialog,String lastId) {
		super(context, showDialog);
		this.lastId = lastId;
	}

	@Override
	protected MyPresentResponse doRequest(MyLotteryRequest... params)
			throws Throwable {
		PresentRequst presentRequst = new PresentRequst();
		presentRequst.last_id = lastId;
		return NetClient.getAndParse("http://app.lottery.example/score/history", presentRequst, MyPresentResponse.class);
	}

}
