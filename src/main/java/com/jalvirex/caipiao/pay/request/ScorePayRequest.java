/*
 * Builds the encrypted order payload for score bets. Each selected match's picks fill a score
 * array stored under its event_id along with its dan flag. Order fields from the inherited
 * orderRequest and buildChuan complete the object before 3DES encryption through DesUtils.
 */
package com.jalvirex.caipiao.pay.request;

import com.jalvirex.caipiao.commons.log.Logger;
import com.jalvirex.caipiao.commons.model.OrderRequest;
import com.jalvirex.caipiao.commons.util.DesUtils;
import com.jalvirex.caipiao.core.XSHApplication;
import com.jalvirex.caipiao.operation.entity.LotteryInfo;
import com.jalvirex.caipiao.pay.task.OrderTask;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScorePayRequest extends OrderTask {

	public ScorePayRequest(Map<String, ? extends LotteryInfo> lotteryInfos,
			OrderRequest orderRequest) {
		super(lotteryInfos, orderRequest);
	}

	@Override
	public String buildPayload() {
		JSONObject payInfo = new JSONObject();
		JSONObject event = new JSONObject();
		try {
			for (LotteryInfo lotteryInfo : lotteryInfos.values()) {
				if (lotteryInfo.isSelectPlay()) {
					JSONObject playRq = new JSONObject();
					JSONArray scoreRq = new JSONArray();
					lotteryInfo.toJson(scoreRq);
					playRq.put("score", scoreRq);
					playRq.put("dan", String.valueOf(lotteryInfo
							.getDanStatusValue()));
					event.put(lotteryInfo.getPlayInfo().event_id, playRq);
				}
			}
			payInfo.put("event", event);
			payInfo.put("chuan", buildChuan());
			payInfo.put("method", orderRequest.getMethod());
			payInfo.put("amount", orderRequest.getAmount());

			payInfo.put("lottery_type", orderRequest.getLotteryType());
			payInfo.put("lottery_sub_type", orderRequest.getLotterySubType());
			payInfo.put("lottery_multiple", orderRequest.getMultiple());
			payInfo.put("platform", orderRequest.getPlatform());
			// selected_tab: danType 4 gives 1 and 3 gives 0. Otherwise singlePassMode 1 gives 1,
			// and any other case sends danType itself; for example, danType 2 sends 2.
			if (XSHApplication.danType == 4) {
				payInfo.put("selected_tab", 1);
			} else if (XSHApplication.danType == 3) {
				payInfo.put("selected_tab", 0);
			} else {
				if (XSHApplication.singlePassMode == 1) {
					payInfo.put("selected_tab", 1);
				} else {
					payInfo.put("selected_tab", XSHApplication.danType);
				}

			}
			Logger.log("before pay info : " + payInfo.toString());
			return DesUtils.encrypt3DES(payInfo.toString());
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

}
