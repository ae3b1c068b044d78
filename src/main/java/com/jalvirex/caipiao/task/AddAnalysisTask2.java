/*
 * Submits an analysis note. The constructor stores mid and content, and doRequest copies them into
 * an AddAnalysisRequst that is sent with getAndParse. The reply comes back as an
 * AddAnalysisResponse.
 */
package com.jalvirex.caipiao.task;

import android.content.Context;

import com.jalvirex.caipiao.net.NetClient;
import com.jalvirex.caipiao.response.AddAnalysisRequst;
import com.jalvirex.caipiao.response.AddAnalysisResponse;

/**
 * 添加分析
 */
public class AddAnalysisTask2 extends BaseNetTask<Void, Void, AddAnalysisResponse> {

	private String mid;
	private String content;
	public AddAnalysisTask2(Context context, boolean bProgressVisible, String mid, String content) {
		super(context, bProgressVisible);
		this.mid = mid;
		this.content = content;
		
	}

	@Override
	protected AddAnalysisResponse doRequest(Void... params) throws Throwable {
		// A fresh request object is built on each call, so its fields hold exactly what the
		// constructor received, null included.
		AddAnalysisRequst requst = new AddAnalysisRequst();
		requst.setMid(mid);
		requst.setContent(content);
		return NetClient.getAndParse("https://app.sportsapp.example/analysis_v2/addnote", requst, AddAnalysisResponse.class);
	}

	
	

}
