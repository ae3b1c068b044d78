/*
 * The basketball counterpart of the football mixture payload: each selected match gets one object
 * under its event_id. jclq_rfsf and jclq_sf are filled together from getMixturePassInfoMap3
 * through toJson. jclq_sfc and jclq_dxf come from their own tables through toCodes. The result
 * from the inherited encryptPayload is returned, or null if JSON building throws.
 */
package com.jalvirex.caipiao.pay.request.impl;

import com.jalvirex.caipiao.commons.model.OrderRequest;
import com.jalvirex.caipiao.operation.OperationDataManager;
import com.jalvirex.caipiao.operation.entity.LotteryInfo;
import com.jalvirex.caipiao.operation.entity.LotteryMixturePassInfo;
import com.jalvirex.caipiao.pay.task.OrderTask;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 篮球混合过关（404）下单内容：每场比赛的各玩法选项从各自的选号表中读取
 */
public class BasketballAllPayRequest extends OrderTask {

	public BasketballAllPayRequest(Map<String, ? extends LotteryInfo> lotteryInfos,
			OrderRequest orderRequest) {
		super(lotteryInfos, orderRequest);
	}

	@Override
	public String buildPayload() {
		OperationDataManager manager = OperationDataManager.getInstance();
		JSONObject event = new JSONObject();
		try {
			for (LotteryInfo lotteryInfo : lotteryInfos.values()) {
				if (lotteryInfo.isSelectPlay()) {
					String eventId = lotteryInfo.getPlayInfo().event_id;
					JSONObject play = new JSONObject();
					LotteryMixturePassInfo passInfo = manager.getMixturePassInfoMap3().get(eventId);
					// Without a selected mixture entry, both jclq_rfsf and jclq_sf are left out,
					// while jclq_sfc and jclq_dxf are still written.
					if (passInfo != null && passInfo.isSelectPlay()) {
						JSONArray rfsf = new JSONArray();
						JSONArray sf = new JSONArray();
						passInfo.toJson(rfsf, sf);
						putPlay(play, "jclq_rfsf", rfsf);
						putPlay(play, "jclq_sf", sf);
					}
					// Every table is keyed by the same eventId, so all of a match's picks end up
					// in one play object.
					putPlay(play, "jclq_sfc", toCodes(manager.getSfcInfoMap().get(eventId)));
					putPlay(play, "jclq_dxf", toCodes(manager.getDxfPassInfoMap().get(eventId)));
					// dan goes out as a string of the match's dan value.
					play.put("dan", String.valueOf(lotteryInfo.getDanStatusValue()));
					event.put(eventId, play);
				}
			}
			return encryptPayload(event);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Reached only when a JSONException was printed; callers receive null instead of a
		// payload.
		return null;
	}

}
