/*
 * Sends a point_down call for one analysis point id, setting it on a PointRequst through setId,
 * and parses the GET reply as PointResponse.
 */
package com.jalvirex.caipiao.task;

import android.content.Context;

import com.jalvirex.caipiao.net.NetClient;
import com.jalvirex.caipiao.response.PointRequst;
import com.jalvirex.caipiao.response.PointResponse;

public class PointDownTask extends BaseNetTask<Void, Void, PointResponse> {
	/**
	 * Passed unchanged to setId, with no null check here.
	 */
	private String pointId;

	public PointDownTask(Context context, boolean showWaittingDialog,
			String pointId) {
		super(context, showWaittingDialog);
		this.pointId = pointId;
	}

	@Override
	protected PointResponse doRequest(Void... params) throws Throwable {

		PointRequst request = new PointRequst();
		request.setId(pointId);
		return NetClient.getAndParse("http://app.lotteryservice.example/analysis_v2/point_down", request,
				PointResponse.class);
	}

}
