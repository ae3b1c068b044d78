/*
 * Builds an AddAnalysisRequst from the match id, category, content and team id captured by the
 * constructor. It passes that request, a fixed analysis-add URL and the AddAnalysisResponse class
 * to NetClient.getAndParse, and returns whatever that call yields.
 */
package com.jalvirex.caipiao.task;

import android.content.Context;

import com.jalvirex.caipiao.net.NetClient;
import com.jalvirex.caipiao.response.AddAnalysisRequst;
import com.jalvirex.caipiao.response.AddAnalysisResponse;

public class AddAnalysisTask extends BaseNetTask<Void, Void, AddAnalysisResponse> {
	private String matchId;
	private String category;
	private String content;
	private String teamId;

	public AddAnalysisTask(Context context, boolean showDialog, String matchId,
			String category, String content, String teamId) {
		super(context, showDialog);
		this.matchId = matchId;
		this.category = category;
		this.content = content;
		this.teamId = teamId;
	}

	/**
	 * The task parameters are Void, so every value sent comes from the fields set in the
	 * constructor.
	 */
	@Override
	protected AddAnalysisResponse doRequest(Void... params)
			throws Throwable {
		AddAnalysisRequst addAnalysisRequst = new AddAnalysisRequst();
		addAnalysisRequst.setMid(matchId);
		addAnalysisRequst.setCategory(category);
		addAnalysisRequst.setContent(content);
		addAnalysisRequst.setTeam_id(teamId);
		return NetClient.getAndParse("http://app.lottery.example/analysis_v2/add", addAnalysisRequst, AddAnalysisResponse.class);
	}

}
