/*
 * Basketball version that bounds one event's rate over three play types: the mixture group 3 map,
 * the SFC map and the DXF map of the OperationDataManager singleton. Each map is matched by
 * event_id and by whether the entry is selected. The unused slots of the shared five-argument
 * helpers are filled with MAX_VALUE or MIN_VALUE, so they drop out of the minimum and add only a
 * tiny amount to the sum. Option choices live as bits in the inherited result field.
 */
package com.jalvirex.caipiao.operation.entity;

import com.google.gson.annotations.Expose;
import com.jalvirex.caipiao.operation.OperationDataManager;
import com.jalvirex.caipiao.response.MixturePassResponse;

import org.json.JSONArray;

public class LotteryBasketBallAllInfo extends LotteryInfo{

	@Expose
	private int num;
	
	public LotteryBasketBallAllInfo(MixturePassResponse.GameInfo info) {
		super(info);
	}

	@Override
	public double getMinRate() {

		double mixtureRate = Double.MAX_VALUE;
		double sfcRate = Double.MAX_VALUE;
		double dxfRate = Double.MAX_VALUE;
		// The last matching selected entry in iteration order wins; with no match the rate stays
		// at MAX_VALUE.
		for (LotteryMixturePassInfo info : OperationDataManager.getInstance().getMixturePassInfoMap3().values()) {
			if (info.isSelectPlay() && this.getPlayInfo().event_id.equals(info.getPlayInfo().event_id)) {
				mixtureRate = info.getMinRate();
			}
		}
		for (LotterySFCInfo info : OperationDataManager.getInstance().getSfcInfoMap().values()) {
			if (info.isSelectPlay() && this.getPlayInfo().event_id.equals(info.getPlayInfo().event_id)){
				sfcRate = info.getMinRate();
			}
		}
		for (LotteryDXFPassInfo info : OperationDataManager.getInstance().getDxfPassInfoMap().values()) {
			if (info.isSelectPlay() && this.getPlayInfo().event_id.equals(info.getPlayInfo().event_id)){
				dxfRate = info.getMinRate();
			}
		}

		// The goals and score slots are MAX_VALUE, so the result is the least of the mixture, SFC
		// and DXF rates. For example, 1.9, 2.4 and 1.7 give 1.7.
		return searchMinRate(Double.MAX_VALUE,mixtureRate,Double.MAX_VALUE,sfcRate,Double.MAX_VALUE,dxfRate);
	}

	// the first argument is not used; the minimum is taken over the play rates only
	private double searchMinRate(double rate, double mixtureRate, double goalsRate, double halfRate, double scoreRate, double dxfRate) {
		rate = mixtureRate > goalsRate ? goalsRate : mixtureRate;
		rate = halfRate > rate ? rate : halfRate;
		rate = scoreRate > rate ? rate : scoreRate;
		rate = dxfRate > rate ? rate : dxfRate;
		return rate;
	}

	@Override
	public double getMaxRate() {
		double mixtureRate = Double.MIN_VALUE;
		double sfcRate = Double.MIN_VALUE;
		double dxfRate = Double.MIN_VALUE;

		for (LotteryMixturePassInfo info : OperationDataManager.getInstance().getMixturePassInfoMap3().values()) {
			if (info.isSelectPlay() && this.getPlayInfo().event_id.equals(info.getPlayInfo().event_id)) {
				mixtureRate = info.getMaxRate();
			}
		}
		for (LotterySFCInfo info : OperationDataManager.getInstance().getSfcInfoMap().values()) {
			if (info.isSelectPlay() && this.getPlayInfo().event_id.equals(info.getPlayInfo().event_id)) {
				sfcRate = info.getMaxRate();
			}
		}
		for (LotteryDXFPassInfo info : OperationDataManager.getInstance().getDxfPassInfoMap().values()) {
			if (info.isSelectPlay() && this.getPlayInfo().event_id.equals(info.getPlayInfo().event_id)) {
				dxfRate = info.getMaxRate();
			}
		}
		// Returns the sum of the three matched maxima plus two MIN_VALUE filler terms. For
		// example, 2.0 and 3.1 from two matches give about 5.1.
		return searchMaxRate(Double.MIN_VALUE, mixtureRate, Double.MIN_VALUE, sfcRate, Double.MIN_VALUE, dxfRate);
	}

	private double searchMaxRate(double rate, double mixtureRate, double goalsRate, double halfRate, double scoreRate, double dxfRate) {

		return mixtureRate + goalsRate + halfRate + scoreRate + dxfRate;
	}

	public void setStatus(int index) {

		// Toggles bit index of result, so a repeated call undoes the one before it.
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
		sb.append(this.getPlayInfo().home_team + "---" + this.getPlayInfo().guest_team + "goals : [" + Integer.toString(result, 2));
		return sb.toString();
	}

	@Override
	public void toJson(JSONArray jsonArray) {
		// Each set bit among bits 0 to 7 is written as its index string.
		for (int i = 0; i < 8; i++) {
			if ((result & (1 << i)) > 0) {
				jsonArray.put(i + "");
			}
		}
	}

}
