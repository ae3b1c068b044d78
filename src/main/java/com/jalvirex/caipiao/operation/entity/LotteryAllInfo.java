/*
 * Combines one football event's picks across five play types to give bounds on its rate.
 * getMinRate and getMaxRate scan the OperationDataManager singleton's per-play maps for a selected
 * entry with the same event_id, then fold those play rates together. setStatus, getStatus and
 * toJson treat the inherited result field as a bitmask of chosen options. num is stored through
 * setSelectNum and is not counted from the bits.
 */
package com.jalvirex.caipiao.operation.entity;

import com.google.gson.annotations.Expose;
import com.jalvirex.caipiao.operation.OperationDataManager;
import com.jalvirex.caipiao.response.MixturePassResponse;

import org.json.JSONArray;

public class LotteryAllInfo extends LotteryInfo {

	@Expose
	private int num;

	public LotteryAllInfo(MixturePassResponse.GameInfo info) {
		super(info);
	}

	@Override
	public double getMinRate() {

		// Each play starts at Double.MAX_VALUE so that a play with no selected entry for this
		// event never supplies the minimum; if no play matches, MAX_VALUE is returned.
		double mixtureRate = Double.MAX_VALUE;
		double goalsRate = Double.MAX_VALUE;
		double halfRate = Double.MAX_VALUE;
		double scoreRate = Double.MAX_VALUE;
		double dxfRate = Double.MAX_VALUE;
		// When more than one selected entry shares this event_id, the last one visited in the
		// map's iteration order sets the rate.
		for (LotteryMixturePassInfo info : OperationDataManager.getInstance().getMixturePassInfoMap1().values()) {
			if (info.isSelectPlay() && this.getPlayInfo().event_id.equals(info.getPlayInfo().event_id)) {
				mixtureRate = info.getMinRate();
			}
		}
		for (LotteryGoalsInfo info : OperationDataManager.getInstance().getGoalsInfoMap().values()) {
			if (info.isSelectPlay() && this.getPlayInfo().event_id.equals(info.getPlayInfo().event_id)) {
				goalsRate = info.getMinRate();
			}
		}
		for (LotteryHalfInfo info : OperationDataManager.getInstance().getHalfInfoMap().values()) {
			if (info.isSelectPlay() && this.getPlayInfo().event_id.equals(info.getPlayInfo().event_id)) {
				halfRate = info.getMinRate();
			}
		}
		for (LotteryScoreInfo info : OperationDataManager.getInstance().getScoreInfoMap().values()) {
			if (info.isSelectPlay() && this.getPlayInfo().event_id.equals(info.getPlayInfo().event_id)) {
				scoreRate = info.getMinRate();
			}
		}
		for (LotteryDXFPassInfo info : OperationDataManager.getInstance().getDxfPassInfoMap().values()) {
			if (info.isSelectPlay() && this.getPlayInfo().event_id.equals(info.getPlayInfo().event_id)) {
				dxfRate = info.getMinRate();
			}
		}

		return searchMinRate(Double.MAX_VALUE, mixtureRate, goalsRate, halfRate, scoreRate, dxfRate);
	}

	// the first argument is not used; the minimum is taken over the play rates only
	private double searchMinRate(double rate, double mixtureRate, double goalsRate, double halfRate, double scoreRate, double dxfRate) {
		// A chain of pairwise minimums. For example, rates 2.1, 1.8, MAX, 3.0 and MAX give 1.8.
		rate = mixtureRate > goalsRate ? goalsRate : mixtureRate;
		rate = halfRate > rate ? rate : halfRate;
		rate = scoreRate > rate ? rate : scoreRate;
		rate = dxfRate > rate ? rate : dxfRate;
		return rate;
	}

	@Override
	public double getMaxRate() {
		// Double.MIN_VALUE is the smallest positive double, not the most negative, so a play with
		// no match adds almost nothing to the sum below.
		double mixtureRate = Double.MIN_VALUE;
		double goalsRate = Double.MIN_VALUE;
		double halfRate = Double.MIN_VALUE;
		double scoreRate = Double.MIN_VALUE;
		double dxfRate = Double.MIN_VALUE;
		for (LotteryMixturePassInfo info : OperationDataManager.getInstance().getMixturePassInfoMap1().values()) {
			if (info.isSelectPlay() && this.getPlayInfo().event_id.equals(info.getPlayInfo().event_id)) {
				mixtureRate = info.getMaxRate();
			}
		}
		for (LotteryGoalsInfo info : OperationDataManager.getInstance().getGoalsInfoMap().values()) {
			if (info.isSelectPlay() && this.getPlayInfo().event_id.equals(info.getPlayInfo().event_id)) {
				goalsRate = info.getMaxRate();
			}
		}
		for (LotteryHalfInfo info : OperationDataManager.getInstance().getHalfInfoMap().values()) {
			if (info.isSelectPlay() && this.getPlayInfo().event_id.equals(info.getPlayInfo().event_id)) {
				halfRate = info.getMaxRate();
			}
		}
		for (LotteryScoreInfo info : OperationDataManager.getInstance().getScoreInfoMap().values()) {
			if (info.isSelectPlay() && this.getPlayInfo().event_id.equals(info.getPlayInfo().event_id)) {
				scoreRate = info.getMaxRate();
			}
		}
		for (LotteryDXFPassInfo info : OperationDataManager.getInstance().getDxfPassInfoMap().values()) {
			if (info.isSelectPlay() && this.getPlayInfo().event_id.equals(info.getPlayInfo().event_id)) {
				dxfRate = info.getMaxRate();
			}
		}
		return searchMaxRate(Double.MIN_VALUE, mixtureRate, goalsRate, halfRate, scoreRate, dxfRate);
	}

	private double searchMaxRate(double rate, double mixtureRate, double goalsRate, double halfRate, double scoreRate, double dxfRate) {

		// Adds the five play maxima together. For example, 2.5 and 4.0 from two matched plays give
		// about 6.5, plus three tiny MIN_VALUE terms.
		return mixtureRate + goalsRate + halfRate + scoreRate + dxfRate;
	}

	public void setStatus(int index) {

		// Flips bit index, so calling twice with the same index leaves result unchanged; index 3
		// toggles the value 8.
		int tempKey = 1 << index;
		if ((result & tempKey) == 0) {
			result |= tempKey;
		} else {
			result &= ~tempKey;
		}
	}

	public boolean getStatus(int index) {
		int tempKey = 1 << index;
		return (result & tempKey) != 0;
	}
	
	public void setSelectNum(int num){
		this.num = num;
	}
	
	@Override
	public int getSelectNum(){
		return this.num;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		// Prints result in binary, so bits 0 and 2 print as "101".
		sb.append(this.getPlayInfo().home_team + "---" + this.getPlayInfo().guest_team + "goals : [" + Integer.toString(result, 2));
		return sb.toString();
	}

	@Override
	public void toJson(JSONArray jsonArray) {
		// Writes the index of each set bit among the low eight as a string. For example, result 5
		// adds "0" and "2".
		for (int i = 0; i < 8; i++) {
			if ((result & (1 << i)) > 0) {
				jsonArray.put(i + "");
			}
		}
	}

}
