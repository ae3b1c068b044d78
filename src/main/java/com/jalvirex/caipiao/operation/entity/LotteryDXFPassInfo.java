/*
 * Holds the DXF play choices for one event as bits of the inherited result field. Bits 0 to 2 and
 * bits 3 to 5 form two groups, tested by isSelectNoRqPlay and isSelectRqPlay. Rates and JSON use
 * only bits 0 and 1, read from the comma-separated dxf string of the mixture group 3 game, and
 * only when XSHApplication.danType is 3 or 4.
 */
package com.jalvirex.caipiao.operation.entity;

import com.jalvirex.caipiao.core.XSHApplication;
import com.jalvirex.caipiao.operation.OperationDataManager;
import com.jalvirex.caipiao.response.MixturePassResponse;

import org.json.JSONArray;

public class LotteryDXFPassInfo extends LotteryInfo {

	public LotteryDXFPassInfo(MixturePassResponse.GameInfo info) {
		super(info);
	}

	public void setStatus(int index) {

		int tempKey = 1 << index;
		if ((result & tempKey) == 0) {
			result |= tempKey;
		} else {
			result &= ~tempKey;
		}
	}
	
	public boolean isSelectRqPlay(){
		// 0x38 covers bits 3, 4 and 5; the 0x7 mask below covers bits 0, 1 and 2.
		return (result & 0x38) != 0;
	}
	
	public boolean isSelectNoRqPlay(){
		return (result & 0x7) != 0;
	}

	public boolean getStatus(int index) {
		int tempKey = 1 << index;
		return (result & tempKey) != 0;
	}
	
	@Override
	public boolean isSelectPlay(){
		// Any set bit counts as a selection, including bits that the rate methods do not read.
		if(result != 0)
			return true;
		return false;
	}

	

	@Override
	public String toString() {

		StringBuffer sb = new StringBuffer();
		sb.append(this.getPlayInfo().home_team + "---" + this.getPlayInfo().guest_team + "score : [" + Integer.toString(result, 2));
		return sb.toString();
	}

	@Override
	public void toJson(JSONArray jsonArray) {

		// Only bits 0 and 1 are written, as "1" and "2", and only when danType is 3 or 4;
		// otherwise nothing is added.
		if(XSHApplication.danType == 3 || XSHApplication.danType == 4){
			
			for (int i = 0; i < 2; i++) {
				if ((result & (1 << i)) != 0) {
					if (i == 0) {
						jsonArray.put("1");
					} else {
						jsonArray.put("2");
					}
				}
			}
			
		}
	}

	@Override
	public double getMinRate() {
		// Rates come from the mixture group 3 entry for this event. With another service code, a
		// missing entry or neither bit 0 nor bit 1 set, Double.MAX_VALUE is returned.
		double rate = Double.MAX_VALUE;
		int temp  = result;
		if (XSHApplication.danType == 3 || XSHApplication.danType == 4) {

			MixturePassResponse.GameInfo gameInfo1 = OperationDataManager.getInstance().getMixtureGroup3Game(this.getPlayInfo().event_id);
			if (gameInfo1 != null) {
				// With isTrim false the array is prefilled with MAX_VALUE, so a null dxf string
				// leaves both slots at MAX_VALUE and the minimum unchanged.
				double[] dxf = transitionDoubleArray(gameInfo1.dxf, false);
				for (int i = 0; i < 2; i++) {
					if ((temp & (1 << i)) != 0) {
						rate = dxf[i] > rate ? rate : dxf[i];
					}
				}
			}
		}
		return rate;
	}
	
	@Override
	public double getMaxRate() {
		// Starts at 0, so a missing game or no matching bits returns 0, while getMinRate returns
		// MAX_VALUE in that case.
		double rate = 0;
		int temp  = result;
		if (XSHApplication.danType == 3 || XSHApplication.danType == 4) {

			MixturePassResponse.GameInfo gameInfo1 = OperationDataManager.getInstance().getMixtureGroup3Game(this.getPlayInfo().event_id);
			if (gameInfo1 != null) {
				double[] dxf = transitionDoubleArray(gameInfo1.dxf, false);
				for (int i = 0; i < 2; i++) {
					if ((temp & (1 << i)) != 0) {
						rate = dxf[i] > rate ? dxf[i] : rate;
					}
				}
			}
		}
		return rate;
	}
	double[] transitionDoubleArray(String rate, boolean isTrim) {
		// Parses exactly three comma-separated values. A string with fewer fields throws
		// ArrayIndexOutOfBoundsException, and a field that is not a number throws
		// NumberFormatException.
		double[] data = isTrim ? new double[] { 0, 0, 0 } : new double[] { Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE };
		if (rate != null) {
			String[] rateStrArray = rate.split(",");
			for (int i = 0; i < 3; i++) {
				data[i] = Double.parseDouble(rateStrArray[i]);
			}
		}
		return data;
	}

	@Override
	public int getSelectNum() {
		int num = 0;
		int temp = result;
		// Counts set bits among the low six by testing and shifting. For example, result 0b101001
		// gives 3.
		for (int i = 0; i < 6; i++) {
			if (temp%2 > 0) {
				num++;
			}
			temp = temp>>1;
		}
		return num;
	}
}
