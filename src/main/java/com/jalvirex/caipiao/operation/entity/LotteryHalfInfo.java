/*
 * Holds one football event's half_aud picks as bits of the inherited result field. Rate lookups
 * read the comma-separated half_aud string of the event's mixture group 1 game, with bit i
 * choosing field i for nine fields. Lookups apply only when XSHApplication.danType is 0 or 1;
 * otherwise the start values MAX_VALUE and MIN_VALUE come back. toJson maps the same nine bits to
 * AppConstants.HALF_OPTIONS labels.
 */
package com.jalvirex.caipiao.operation.entity;

import com.jalvirex.caipiao.core.AppConstants;
import com.jalvirex.caipiao.core.XSHApplication;
import com.jalvirex.caipiao.operation.OperationDataManager;
import com.jalvirex.caipiao.response.MixturePassResponse;

import org.json.JSONArray;

public class LotteryHalfInfo extends LotteryInfo {

	public LotteryHalfInfo(MixturePassResponse.GameInfo info) {
		super(info);
	}

	public LotteryHalfInfo(LotteryHalfInfo info) {
		// Copy constructor: it fetches the game again by event_id from OperationDataManager, then
		// copies the source's bitmask and dan status.
		super(OperationDataManager.getInstance().getMixtureGroup1Game(info.getPlayInfo().event_id));
		this.result = info.result;
		this.setSelectDanStatus(info.getSelectDanStatus());
	}

	@Override
	public double getMinRate() {
		double rate = Double.MAX_VALUE;
		if (XSHApplication.danType == 0 || XSHApplication.danType == 1) {

			MixturePassResponse.GameInfo gameInfo = OperationDataManager.getInstance().getMixtureGroup1Game(this.getPlayInfo().event_id);
			
			if (gameInfo != null) {

				String[] goalRateStrArray = gameInfo.half_aud.split(",");

				// For example, result 0b100000001 reads fields 0 and 8 and returns the smaller of
				// the two.
				rate = searchMinRate(goalRateStrArray,result,Double.MAX_VALUE,9);

			}
		}

		// Logs even when danType skips the lookup, in which case it prints MAX_VALUE.
		System.out.println(String.format("goals item name %1$s, minRate %2$s", getPlayInfo().home_team, rate));

		return rate;
	}

	private double searchMinRate(String[] halfAudRateArray,int temp,double halfRate,int length) {
		double rate = halfRate;
		// Only a positive mask is scanned, so with no picks the start value is returned unchanged.
		if (temp > 0) {
			for (int i = 0; i < length; i++) {
				if ((temp & (1 << i)) != 0) {
					rate = Double.parseDouble(halfAudRateArray[i]) > rate ? rate : Double.parseDouble(halfAudRateArray[i]);
				}
			}
		}

		return rate;
	}

	@Override
	public double getMaxRate() {
		double rate = Double.MIN_VALUE;
		if (XSHApplication.danType == 0 || XSHApplication.danType == 1) {

			MixturePassResponse.GameInfo gameInfo1 = OperationDataManager.getInstance().getMixtureGroup1Game(this.getPlayInfo().event_id);
			if (gameInfo1 != null) {

				String[] goalRateStrArray = gameInfo1.half_aud.split(",");

				rate = searchMaxRate(goalRateStrArray,result,Double.MIN_VALUE,9);

			}
		}

		System.out.println(String.format("goals item name %1$s, maxRate %2$s", getPlayInfo().home_team, rate));
		return rate;
	}

	private double searchMaxRate(String[] halfAudRateArray,int temp,double halfRate,int length) {
		double rate = halfRate;
		if (temp > 0) {
			for (int i = 0; i < length; i++) {
				if ((temp & (1 << i)) != 0) {
					rate = Double.parseDouble(halfAudRateArray[i]) < rate ? rate : Double.parseDouble(halfAudRateArray[i]);
				}
			}
		}

		return rate;
	}

	public void setStatus(int index) {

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

	@Override
	public int getSelectNum() {
		int num = 0;
		int temp = result;
		// Counts set bits among the low twelve, which is more than the nine positions that the
		// rate and JSON methods read.
		for (int i = 0; i < 12; i++) {
			if (temp % 2 > 0) {
				num++;
			}
			temp = temp >> 1;
		}
		return num;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(this.getPlayInfo().home_team + "---" + this.getPlayInfo().guest_team + "half_aud : [" + Integer.toString(result, 2));
		return sb.toString();
	}

	@Override
	public void toJson(JSONArray jsonArray) {
		if (XSHApplication.danType == 0 || XSHApplication.danType == 1) {
			// Each set bit i from 0 to 8 adds HALF_OPTIONS[i], and only for SERVICE_CODE 0 or 1.
			putScoreToJson(jsonArray, result, 9, AppConstants.HALF_OPTIONS);
		}
	}

	private void putScoreToJson(JSONArray jsonArray, int temp, int length, String[] itemArray) {
		// itemArray needs an entry for every bit position below length that may be set.
		if (temp > 0) {
			for (int i = 0; i < length; i++) {
				if ((temp & (1 << i)) != 0) {
					jsonArray.put(itemArray[i]);
				}
			}
		}
	}

}
