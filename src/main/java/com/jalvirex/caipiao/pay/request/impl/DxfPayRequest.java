/*
 * Builds the encrypted order payload for a basketball match selection. buildPayload has
 * OrderTask.buildEvents write each selected match under one play key, then encryptPayload adds the
 * order fields. A JSONException is printed and null is returned.
 */
package com.jalvirex.caipiao.pay.request.impl;

import com.jalvirex.caipiao.commons.model.OrderRequest;
import com.jalvirex.caipiao.operation.entity.LotteryInfo;
import com.jalvirex.caipiao.pay.task.OrderTask;

import java.util.Map;

import org.json.JSONException;

/**
 * 篮球大小分下单内容，每场比赛的选项写在 "jclq_dxf"
 */
public class DxfPayRequest extends OrderTask {

	public DxfPayRequest(Map<String, ? extends LotteryInfo> lotteryInfos,
			OrderRequest orderRequest) {
		super(lotteryInfos, orderRequest);
	}

	@Override
	public String buildPayload() {
		try {
			return encryptPayload(buildEvents("jclq_dxf"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

}
