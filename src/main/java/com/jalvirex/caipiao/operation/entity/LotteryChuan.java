/*
 * Tracks the selected pass types as bits of chuan. Bits are toggled one at a time by index, or set
 * and cleared together by mask, and getChuanMethod turns them into a comma-separated list whose
 * numbers depend on the bet count.
 */
package com.jalvirex.caipiao.operation.entity;

import android.text.TextUtils;

public class LotteryChuan {
	private int chuan = 0;

	public void setChuan(int index) {

		System.out.println("------setChuan-----" + index);
		int tempKey = 1 << index;
		if ((chuan & tempKey) == 0) {
			chuan |= tempKey;
		} else {
			chuan &= ~tempKey;
		}
	}

	public int getChuan() {
		return chuan;
	}

	public void setChuanNum(int num) {
		this.chuan = num;
	}

	public boolean isSelect(int index) {
		int tempKey = 1 << index;
		return (chuan & tempKey) != 0;
	}

	public String getChuanMethod(int betNum) {
		StringBuilder sb = new StringBuilder();
		// Bit i maps to i + 2 - betNum. For example, betNum 1 with bits 0 and 2 set gives "1,3".
		// Returns null when no bit in range is set.
		int maxCount = betNum + 7;
		for (int i = 0; i < maxCount; i++) {
			if ((chuan & (1 << i)) != 0) {
				sb.append((i + 2 - betNum) + ",");
			}
		}
		return TextUtils.isEmpty(sb.toString()) ? null : sb.toString().substring(0, sb.length() - 1);
	}

	public void resetChuanMethod(int chuanMethod, boolean on) {

		if (on) {
			// chuanMethod is a mask, so several bits can change in one call.
			chuan |= chuanMethod;
		} else {
			chuan &= ~chuanMethod;
		}

	}
}
