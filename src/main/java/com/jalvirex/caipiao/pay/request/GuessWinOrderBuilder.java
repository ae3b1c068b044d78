/*
 * Collects each selected team into one JSON object keyed by event_id. Each entry holds the team_id
 * in a one-element "winner" array and dan "0". The object is passed to OrderTask.encryptPayload
 * with a one-element array ["1"], the order request and 1, and that call's return is the result.
 * It returns null if building the JSON throws.
 */
package com.jalvirex.caipiao.pay.request;

import com.jalvirex.caipiao.commons.model.OrderRequest;
import com.jalvirex.caipiao.operation.entity.LotteryGuessWinInfo;
import com.jalvirex.caipiao.pay.task.OrderTask;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 猜冠军（208）下单内容：每个已选球队一注单关，选项写在 "winner"
 */
public class GuessWinOrderBuilder {

	private Map<String, LotteryGuessWinInfo> guessWinInfos;

	private OrderRequest orderRequest;

	public GuessWinOrderBuilder(Map<String, LotteryGuessWinInfo> guessWinInfos,
			OrderRequest orderRequest) {
		this.guessWinInfos = guessWinInfos;
		this.orderRequest = orderRequest;
	}

	public String build() {
		JSONObject event = new JSONObject();
		try {
			for (LotteryGuessWinInfo guessWinInfo : guessWinInfos.values()) {
				if (guessWinInfo.getSelectStatus()) {
					JSONObject play = new JSONObject();
					JSONArray winner = new JSONArray();
					winner.put(guessWinInfo.winInfo.team_id);
					play.put("winner", winner);
					play.put("dan", "0");
					// Two selections with the same event_id share a key; JSONObject.put replaces
					// the earlier entry, so only the last one iterated is kept.
					event.put(guessWinInfo.winInfo.event_id, play);
				}
			}
			return OrderTask.encryptPayload(event, new JSONArray().put("1"), orderRequest, 1);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Reached only after a JSONException has been printed; callers get null in place of a
		// payload.
		return null;
	}

}
