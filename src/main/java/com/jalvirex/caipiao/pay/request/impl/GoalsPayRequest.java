/*
 * Builds the encrypted order payload for a total-goals selection. buildPayload has
 * OrderTask.buildEvents write each selected match's codes under one key, and encryptPayload adds
 * the order fields and encrypts. Any JSONException gives null instead of a payload.
 */
package com.jalvirex.caipiao.pay.request.impl;

import com.jalvirex.caipiao.commons.model.OrderRequest;
import com.jalvirex.caipiao.operation.entity.LotteryInfo;
import com.jalvirex.caipiao.pay.task.OrderTask;

import java.util.Map;

import org.json.JSONException;

/**
 * 进球数下单内容，每场比赛的选项写在 "goals"
 */
public class GoalsPayRequest extends OrderTask {

	public GoalsPayRequest(Map<String, ? extends LotteryInfo> lotteryInfos,
			OrderRequest orderRequest) {
		super(lotteryInfos, orderRequest);
	}

	@Override
	public String buildPayload() {
		try {
			return encryptPayload(buildEvents("goals"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

}
