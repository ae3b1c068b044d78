/*
 * Counts guess-win entries in the shared data manager's map whose select status is true; an empty
 * map gives 0.
 */
package com.jalvirex.caipiao.operation;

import com.jalvirex.caipiao.operation.entity.LotteryGuessWinInfo;

public class GuessWinCounter {

	/**
	 * Counts selected guess-win plays.
	 */
	public static int countSelectedGuessWins() {
		int count = 0;
		for (LotteryGuessWinInfo guessWinInfo : OperationDataManager
				.getInstance().getGuessWinInfoMap().values()) {
			if (guessWinInfo.getSelectStatus()) {
				count++;
			}
		}
		return count;
	}
}
