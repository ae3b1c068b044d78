/*
 * Builds the encrypted order payload for mixed-pass bets. Each selected match becomes an event
 * entry keyed by its event_id, and which play keys it gets depends on the global
 * XSHApplication.danType. The inherited lotteryInfos, orderRequest and buildChuan supply the
 * matches, the order fields and the pass data. The finished JSON is 3DES-encrypted through
 * DesUtils.
 */
package com.jalvirex.caipiao.pay.request;

import com.jalvirex.caipiao.commons.log.Logger;
import com.jalvirex.caipiao.commons.model.OrderRequest;
import com.jalvirex.caipiao.commons.util.DesUtils;
import com.jalvirex.caipiao.core.XSHApplication;
import com.jalvirex.caipiao.operation.entity.LotteryInfo;
import com.jalvirex.caipiao.operation.entity.LotteryMixturePassInfo;
import com.jalvirex.caipiao.pay.task.OrderTask;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MixturePassPayRequest extends OrderTask {

	public MixturePassPayRequest(
			Map<String, ? extends LotteryInfo> lotteryInfos,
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
					JSONObject play = new JSONObject();
					JSONArray bd_spf = new JSONArray();
					JSONArray jczq_spf = new JSONArray();
					// Every selected entry is cast to LotteryMixturePassInfo; any other type
					// throws, is caught below, and the method returns null.
					LotteryMixturePassInfo passInfo = (LotteryMixturePassInfo) lotteryInfo;
					passInfo.toJson(bd_spf, jczq_spf);
					// danType 0 or 1 writes spf and rqspf even when they are empty. For danType 2,
					// 3 or 4 a key is added only when its array's first item is non-empty, since
					// optString(0) yields "" for an empty array. Any other danType leaves the
					// event with only dan.
					if (XSHApplication.danType == 1 || XSHApplication.danType == 0) {
						play.put("spf", jczq_spf);
						play.put("rqspf", bd_spf);
					} else if (XSHApplication.danType == 2) {
						if (bd_spf.optString(0) != null
								&& !"".equals(bd_spf.optString(0))) {
							play.put("bd_spf", bd_spf);
						}
						if (jczq_spf.optString(0) != null
								&& !"".equals(jczq_spf.optString(0))) {
							play.put("bd_spf", jczq_spf);// both arrays share the "bd_spf" key
						}

					} else if (XSHApplication.danType == 3
							|| XSHApplication.danType == 4) {
						if (bd_spf.optString(0) != null
								&& !"".equals(bd_spf.optString(0))) {
							play.put("jclq_rfsf", bd_spf);
						}
						if (jczq_spf.optString(0) != null
								&& !"".equals(jczq_spf.optString(0))) {
							play.put("jclq_sf", jczq_spf);
						}
					}
					play.put("dan", String.valueOf(lotteryInfo
							.getDanStatusValue()));
					event.put(lotteryInfo.getPlayInfo().event_id, play);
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
			// danType 1 or 4 forces tab 1; otherwise singlePassMode 1 gives 1, and every other
			// case gives 0.
			if (XSHApplication.danType == 1 || XSHApplication.danType == 4) {
				payInfo.put("selected_tab", 1);
			} else if (XSHApplication.singlePassMode == 1) {
				payInfo.put("selected_tab", 1);
			} else {
				payInfo.put("selected_tab", 0);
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
