/*
 * Base for one match's betting selection. Subclasses keep the chosen options as bits, either in
 * result or in their own masks, and report the selection count and odds bounds. This class holds
 * the match's GameInfo and a DanStatus, and how that status is reset depends on isSelectPlay.
 */
package com.jalvirex.caipiao.operation.entity;

import com.google.gson.annotations.Expose;
import com.jalvirex.caipiao.response.MixturePassResponse;

import org.json.JSONArray;

public abstract class LotteryInfo {

	@Expose
	protected int result = 0;

	@Expose
	private MixturePassResponse.GameInfo childData = null;

	/**
	 * 默认的胆拖状态
	 */
	@Expose
	private DanStatus danStatus = new DanStatus();

	public LotteryInfo(MixturePassResponse.GameInfo data) {
		super();
		childData = data;
	}

	public MixturePassResponse.GameInfo getPlayInfo() {
		return childData;
	}

	public boolean isSelectPlay() {
		return result > 0;
	}

	/**
	 * 重置胆拖状态
	 */
	public void resetDanStatus() {
		// isSelectPlay can be overridden, so a subclass with its own masks decides whether the
		// status is cleared here.
		if (!isSelectPlay()) {
			danStatus.resetStatus();
		} else {
			/**
			 * 如果之前被设置为无效的选项，则重置为可选
			 */
			if (getSelectDanStatus() == DanStatus.LotteryDanStatus.INVALID) {
				setSelectDanStatus(DanStatus.LotteryDanStatus.UNCHECKED);
			}
		}
	}

	/**
	 * 设置选择的胆拖状态
	 * 
	 * @param status
	 */
	public void setSelectDanStatus(DanStatus.LotteryDanStatus status) {
		danStatus.setStatus(status);
	}

	/**
	 * 获取选择的胆拖状态
	 * 
	 * @return
	 */
	public DanStatus.LotteryDanStatus getSelectDanStatus() {
		return danStatus.getStatus();
	}

	/**
	 * 获取胆拖的状态值
	 * 
	 * @return
	 */
	public int getDanStatusValue() {
		return danStatus.getStatusValue();
	}

	public abstract double getMaxRate();

	public abstract double getMinRate();

	public abstract int getSelectNum();

	public void toJson(JSONArray dantuoArr) {
	}

	public int getResultValue() {
		return result;
	}
}
