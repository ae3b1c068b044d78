/*
 * Holds one football event's goals picks as bits of the inherited result field and turns them into
 * rates and JSON. Rates come from the comma-separated goals string of the event's mixture group 1
 * game, where bit i selects field i, for eight fields. When the game is missing or nothing is
 * selected, getMinRate returns its start value MAX_VALUE and getMaxRate returns MIN_VALUE.
 */
package com.jalvirex.caipiao.operation.entity;

import com.jalvirex.caipiao.operation.OperationDataManager;
import com.jalvirex.caipiao.response.MixturePassResponse;

import org.json.JSONArray;

public class LotteryGoalsInfo extends LotteryInfo {

	public LotteryGoalsInfo(MixturePassResponse.GameInfo info) {
		super(info);
	}

	@Override
	public double getMinRate() {
		MixturePassResponse.GameInfo gameInfo1 = OperationDataManager.getInstance().getMixtureGroup1Game(this.getPlayInfo().event_id);
		double rate = Double.MAX_VALUE;
		if (gameInfo1 != null) {

			String[] goalRateStrArray = gameInfo1.goals.split(",");

			// For example, goals "3.5,4.0,..." with result 0b11 reads 3.5 and 4.0 and returns 3.5.
			rate = searchMinRate(goalRateStrArray,result,Double.MAX_VALUE,8);

			System.out.println(String.format("goals item name %1$s, minRate %2$s", getPlayInfo().home_team, rate));
		}

		return rate;
	}

	private double searchMinRate(String[] goalsRateArray,int temp,double goalRate,int length) {
		double rate = goalRate;
		// temp > 0 skips the loop when there are no picks, so the start value is returned
		// unchanged.
		if (temp > 0) {
			for (int i = 0; i < length; i++) {
				if ((temp & (1 << i)) != 0) {
					// Field i is parsed each time it is used; if the string has fewer fields than
					// the highest set bit needs, this throws ArrayIndexOutOfBoundsException.
					rate = Double.parseDouble(goalsRateArray[i]) > rate ? rate : Double.parseDouble(goalsRateArray[i]);
				}
			}
		}

		return rate;
	}

	@Override
	public double getMaxRate() {
		double rate = Double.MIN_VALUE;
		MixturePassResponse.GameInfo gameInfo1 = OperationDataManager.getInstance().getMixtureGroup1Game(this.getPlayInfo().event_id);
		if (gameInfo1 != null) {

			String[] goalRateStrArray = gameInfo1.goals.split(",");

			rate = searchMaxRate(goalRateStrArray,result,Double.MIN_VALUE,8);

			System.out.println(String.format("goals item name %1$s, maxRate %2$s", getPlayInfo().home_team, rate));
		}

		return rate;
	}

	
	private double searchMaxRate(String[] goalsRateArray,int temp,double goalRate,int length) {
		double rate = goalRate;
		if (temp > 0) {
			for (int i = 0; i < length; i++) {
				if ((temp & (1 << i)) != 0) {
					rate = Double.parseDouble(goalsRateArray[i]) < rate ? rate : Double.parseDouble(goalsRateArray[i]);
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
		// Counts set bits among the low eight by testing the lowest bit and shifting.
		for (int i = 0; i < 8; i++) {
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
		sb.append(this.getPlayInfo().home_team + "---" + this.getPlayInfo().guest_team + "goals : [" + Integer.toString(result, 2));
		return sb.toString();
	}

	@Override
	public void toJson(JSONArray jsonArray) {
		// Writes the index of each set bit from 0 to 7 as a string. For example, result 6 adds "1"
		// and "2".
		for (int i = 0; i < 8; i++) {
			if ((result & (1 << i)) > 0) {
				jsonArray.put(i + "");
			}
		}
	}
}
