/*
 * Reads and writes LotterySFCInfo entries, keyed by event id, in the shared OperationDataManager
 * singleton. A read of a missing key returns 0 without creating an entry. setDanStatus creates the
 * entry from the GameInfo first, so it always has a target.
 */
package com.jalvirex.caipiao.operation;

import com.jalvirex.caipiao.operation.entity.DanStatus.LotteryDanStatus;
import com.jalvirex.caipiao.operation.entity.LotterySFCInfo;
import com.jalvirex.caipiao.response.MixturePassResponse.GameInfo;

/**
 * LotterySFCInfo 的存取
 * 
 */
public class SfcPlayStore {

	public static int getResultValue3(String key) {
		if (!OperationDataManager.getInstance().containsSfcInfo(key)) {
			return 0;
		}
		return OperationDataManager.getInstance().getSfcInfo(key)
				.getResultValue();
	}

	public static void setDanStatus(GameInfo game, LotteryDanStatus play) {
		if (!OperationDataManager.getInstance()
				.containsSfcInfo(game.event_id)) {
			// The lookup below uses game.event_id, so this put must store the entry under that
			// key.
			OperationDataManager.getInstance().putSfcInfo(game);
		}
		OperationDataManager.getInstance().getSfcInfo(game.event_id)
				.setSelectDanStatus(play);
	}

	public static void addSfcPlay(LotterySFCInfo sfcInfo) {
		OperationDataManager.getInstance().putSfcInfoEntry(sfcInfo);
	}
}
