/*
 * Sends a reward payment. The user id, amount, out id and type from the constructor are set on a
 * RewardRequst, which goes with the reward/pay URL to NetClient.getAndParseChecked. The parsed
 * PointResponse is returned.
 */
package com.jalvirex.caipiao.task;

import android.content.Context;

import com.jalvirex.caipiao.net.NetClient;
import com.jalvirex.caipiao.response.PointResponse;
import com.jalvirex.caipiao.response.RewardRequst;

public class RewardPayTask extends BaseNetTask<Void, Void, PointResponse> {
	
	private String userId;
	/**
	 * amount is kept and sent as a String, so any number formatting is left to the caller.
	 */
	private String amount;
	private String outId;
	private String type;

	public RewardPayTask(Context context, boolean showDialog, String userId,
			String amount,String outId,String type) {
		super(context, showDialog);
		this.userId = userId;
		this.amount = amount;
		this.outId = outId;
		this.type = type;
	}

	@Override
	protected PointResponse doRequest(Void... params) throws Throwable {
		RewardRequst rewardRequst = new RewardRequst();
		rewardRequst.setUid(userId);
		rewardRequst.setAmount(amount);
		rewardRequst.setOut_id(outId);
		rewardRequst.setType(type);

		return NetClient.getAndParseChecked("http://app.lottery.example/reward/pay", rewardRequst, PointResponse.class);
	}

}
