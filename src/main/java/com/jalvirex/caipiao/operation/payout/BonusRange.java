/*
 * Scans every entry's win info, parsing its bonus string as a double, and returns the entry count
 * with the smallest and largest bonus; an empty map gives 0, 0, 0.
 */
package com.jalvirex.caipiao.operation.payout;

import com.jalvirex.caipiao.operation.BetResult;
import com.jalvirex.caipiao.operation.entity.LotteryGuessWinInfo;

import java.util.Map;

/**
 * 盈利范围计算
 *
 */
public class BonusRange {

	public static BetResult summarize(Map<String, LotteryGuessWinInfo> infos) {
		double min = 0, max = 0;
		int count = infos.size();
		int i = 0;
		for (LotteryGuessWinInfo info : infos.values()) {
			// The first entry seeds both bounds, so the starting zeros never clip a real bonus.
			if (i == 0) {
				min = Double.parseDouble(info.winInfo.bonus);
				max = Double.parseDouble(info.winInfo.bonus);
			} else {
				min = min < Double.parseDouble(info.winInfo.bonus) ? min : Double.parseDouble(info.winInfo.bonus);
				max = max > Double.parseDouble(info.winInfo.bonus) ? max : Double.parseDouble(info.winInfo.bonus);
			}

			i++;
		}
		return new BetResult(count, min, max);
	}

}
