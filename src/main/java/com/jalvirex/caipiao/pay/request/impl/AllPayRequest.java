/*
 * For each selected match, builds a JSON object of plays keyed by event_id, adds its dan value and
 * passes the whole object to the inherited encryptPayload. rqspf and spf are both filled by one
 * LotteryMixturePassInfo through toJson. goals, half_aud and score each come from their own
 * OperationDataManager table through toCodes. It returns null when JSON building throws.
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
 * 足球混合过关（210）下单内容：每场比赛的各玩法选项从各自的选号表中读取
 */
public class AllPayRequest extends OrderTask {

	public AllPayRequest(Map<String, ? extends LotteryInfo> lotteryInfos,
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
					LotteryMixturePassInfo passInfo = manager.getMixturePassInfoMap1().get(eventId);
					// A missing or unselected mixture entry adds neither rqspf nor spf; the other
					// plays are still written.
					if (passInfo != null && passInfo.isSelectPlay()) {
						JSONArray rqspf = new JSONArray();
						JSONArray spf = new JSONArray();
						passInfo.toJson(rqspf, spf);
						putPlay(play, "rqspf", rqspf);
						putPlay(play, "spf", spf);
					}
					// Each table is looked up by the same eventId, so one match's choices from
					// every play end up in one object.
					putPlay(play, "goals", toCodes(manager.getGoalsInfoMap().get(eventId)));
					putPlay(play, "half_aud", toCodes(manager.getHalfInfoMap().get(eventId)));
					putPlay(play, "score", toCodes(manager.getScoreInfoMap().get(eventId)));
					// dan is sent as a string, for example "0" rather than 0.
					play.put("dan", String.valueOf(lotteryInfo.getDanStatusValue()));
					// A second selected entry with the same event_id replaces this one in the
					// event object.
					event.put(eventId, play);
				}
			}
			return encryptPayload(event);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

}
