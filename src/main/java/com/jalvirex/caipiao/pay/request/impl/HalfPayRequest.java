/*
 * Builds the encrypted order payload for a half/full-time selection. buildPayload passes the play
 * key to OrderTask.buildEvents, and encryptPayload wraps the result with the order fields and
 * encrypts it. On a JSONException the trace is printed and null comes back.
 */
package com.jalvirex.caipiao.pay.request.impl;

import com.jalvirex.caipiao.commons.model.OrderRequest;
import com.jalvirex.caipiao.operation.entity.LotteryInfo;
import com.jalvirex.caipiao.pay.task.OrderTask;

import java.util.Map;

import org.json.JSONException;

/**
 * 半全场下单内容，每场比赛的选项写在 "half_aud"
 */
public class HalfPayRequest extends OrderTask {

	public HalfPayRequest(Map<String, ? extends LotteryInfo> lotteryInfos,
			OrderRequest orderRequest) {
		super(lotteryInfos, orderRequest);
	}

	@Override
	public String buildPayload() {
		try {
			return encryptPayload(buildEvents("half_aud"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

}
