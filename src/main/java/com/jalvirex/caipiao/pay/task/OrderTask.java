/*
 * Turns a match selection and an order request into one encrypted JSON string. A subclass's
 * buildPayload calls buildEvents with its play key, then encryptPayload. That adds the pass list
 * from buildChuan and a single-pass flag read from XSHApplication statics, then hands the JSON to
 * DesUtils. Both fields are set once in the constructor and only read afterwards; the static
 * encryptPayload can also be called without an instance.
 */
package com.jalvirex.caipiao.pay.task;

import android.text.TextUtils;

import com.jalvirex.caipiao.commons.log.Logger;
import com.jalvirex.caipiao.commons.model.OrderRequest;
import com.jalvirex.caipiao.commons.util.DesUtils;
import com.jalvirex.caipiao.core.XSHApplication;
import com.jalvirex.caipiao.operation.entity.LotteryInfo;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 下单内容的构造基类：子类把已选比赛写成 JSON，加密后交给 BasicActivity.payOrder
 */
public abstract class OrderTask {

	/**
	 * Only the values are read. In the payload each match is keyed by its getPlayInfo().event_id,
	 * not by this map's key.
	 */
	protected Map<String, ? extends LotteryInfo> lotteryInfos;

	protected OrderRequest orderRequest;

	public OrderTask(Map<String, ? extends LotteryInfo> lotteryInfos,
			OrderRequest orderRequest) {
		this.lotteryInfos = lotteryInfos;
		this.orderRequest = orderRequest;
	}

	/**
	 * 串关方式 "2,3" 转为 ["2","3"]，未选串关时为空数组
	 */
	protected JSONArray buildChuan() {
		JSONArray chuan = new JSONArray();
		String chuanMethod = orderRequest.getChuanMethod();
		if (!TextUtils.isEmpty(chuanMethod)) {
			// The parts are not trimmed, so "2, 3" gives "2" and " 3".
			for (String c : chuanMethod.split(",")) {
				chuan.put(c);
			}
		}
		return chuan;
	}

	/**
	 * 写入已选比赛和订单的公共字段，加密后返回
	 */
	protected String encryptPayload(JSONObject event) throws JSONException {
		// 单关：danType 1、4 或打开了单关开关
		boolean single = XSHApplication.danType == 1 || XSHApplication.danType == 4
				|| XSHApplication.singlePassMode == 1;
		// The flag comes from static application state, so the same selection encrypts with
		// selected_tab 1 or 0 depending on danType and singlePassMode at call time. For example,
		// danType 4 gives 1.
		return encryptPayload(event, buildChuan(), orderRequest, single ? 1 : 0);
	}

	/**
	 * 订单的公共字段（过关方式、玩法、金额、倍数、平台、单关标记）与已选比赛一起加密
	 */
	public static String encryptPayload(JSONObject event, JSONArray chuan, OrderRequest orderRequest,
			int selectedTab) throws JSONException {
		JSONObject payInfo = new JSONObject();
		payInfo.put("event", event);
		payInfo.put("chuan", chuan);
		payInfo.put("method", orderRequest.getMethod());
		payInfo.put("amount", orderRequest.getAmount());
		payInfo.put("lottery_type", orderRequest.getLotteryType());
		payInfo.put("lottery_sub_type", orderRequest.getLotterySubType());
		payInfo.put("lottery_multiple", orderRequest.getMultiple());
		payInfo.put("platform", orderRequest.getPlatform());
		payInfo.put("selected_tab", selectedTab);
		// The plain JSON is logged before DesUtils.encrypt3DES turns it into the returned string.
		Logger.log("before pay info : " + payInfo.toString());
		return DesUtils.encrypt3DES(payInfo.toString());
	}

	/**
	 * 每场已选比赛写成 {event_id: {name: [代号], "dan": "0"/"1"}}
	 */
	protected JSONObject buildEvents(String name) throws JSONException {
		JSONObject event = new JSONObject();
		// Matches that are not selected are skipped, so a selection with none gives an empty
		// object {} rather than null.
		for (LotteryInfo lotteryInfo : lotteryInfos.values()) {
			if (lotteryInfo.isSelectPlay()) {
				JSONObject play = new JSONObject();
				play.put(name, toCodes(lotteryInfo));
				// The dan status is sent as a string; a value of 1 becomes "1".
				play.put("dan", String.valueOf(lotteryInfo.getDanStatusValue()));
				// Two infos with the same event_id leave only the one put last, in the map's
				// iteration order.
				event.put(lotteryInfo.getPlayInfo().event_id, play);
			}
		}
		return event;
	}

	/**
	 * 一个玩法的已选代号，没有该玩法或未选时为空数组
	 */
	protected static JSONArray toCodes(LotteryInfo lotteryInfo) {
		JSONArray codes = new JSONArray();
		// The null and selection checks let any info be passed and return [] instead of throwing.
		if (lotteryInfo != null && lotteryInfo.isSelectPlay()) {
			lotteryInfo.toJson(codes);
		}
		return codes;
	}

	/**
	 * 只写有选项的玩法
	 */
	protected static void putPlay(JSONObject play, String name, JSONArray codes)
			throws JSONException {
		if (codes.length() > 0) {
			play.put(name, codes);
		}
	}

	/**
	 * @return 加密后的下单内容，失败时为 null
	 */
	public abstract String buildPayload();
}
