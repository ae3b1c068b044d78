/*
 * Reads and writes LotteryHalfInfo entries, keyed by event id, in the shared OperationDataManager
 * singleton. A read of a missing key returns 0 without creating an entry. setDanStatus creates the
 * entry from the GameInfo first, so it always has a target.
 */
package com.jalvirex.caipiao.operation;

import com.jalvirex.caipiao.operation.entity.DanStatus.LotteryDanStatus;
import com.jalvirex.caipiao.operation.entity.LotteryHalfInfo;
import com.jalvirex.caipiao.response.MixturePassResponse.GameInfo;

/**
 * LotteryHalfInfo 的存取
 * 
 */
public class HalfPlayStore {

	public static int getResultValue2(String key) {
		if (!OperationDataManager.getInstance().containsHalfInfo(key)) {
			return 0;
		}
		return OperationDataManager.getInstance().getHalfInfo(key)
				.getResultValue();
	}

	public static void setDanStatus(GameInfo game, LotteryDanStatus play) {
		if (!OperationDataManager.getInstance()
				.containsHalfInfo(game.event_id)) {
			// The lookup below uses game.event_id, so this put must store the entry under that
			// key.
			OperationDataManager.getInstance().putHalfInfo(game);
		}
		OperationDataManager.getInstance().getHalfInfo(game.event_id)
				.setSelectDanStatus(play);
	}

	public static void addHalfPlay(LotteryHalfInfo halfInfo) {
		OperationDataManager.getInstance().putHalfInfoEntry(halfInfo);
	}
}
