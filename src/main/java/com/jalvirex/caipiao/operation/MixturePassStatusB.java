/*
 * Sets and reads per-match play status and dan status in the first mixture-pass map of
 * OperationDataManager, keyed by event id. Both setters create the entry from the GameInfo when it
 * is missing, so the lookup that follows finds it. getPlayStatus returns false for an unknown key
 * and creates nothing.
 */
package com.jalvirex.caipiao.operation;

import com.jalvirex.caipiao.operation.entity.DanStatus.LotteryDanStatus;
import com.jalvirex.caipiao.response.MixturePassResponse.GameInfo;

public class MixturePassStatusB {

	/**
	 * status is passed straight to the stored entry's setStatus; that entry decides which values
	 * it accepts.
	 */
	public static void setPlayStatus(GameInfo info, int status) {
		if (!OperationDataManager.getInstance().containsMixturePassInfo1(
				info.event_id)) {
			OperationDataManager.getInstance().putMixturePassInfo1(info);
		}
		OperationDataManager.getInstance().getMixturePassInfo1(info.event_id)
				.setStatus(status);

	}

	public static boolean getPlayStatus(String key, int status) {
		if (!OperationDataManager.getInstance()
				.containsMixturePassInfo1(key)) {
			// A match never stored reads as not set, for every status value.
			return false;
		}
		return OperationDataManager.getInstance().getMixturePassInfo1(key)
				.getStatus(status);
	}

	public static void setDanStatus(GameInfo game, LotteryDanStatus play) {
		if (!OperationDataManager.getInstance().containsMixturePassInfo1(
				game.event_id)) {
			OperationDataManager.getInstance().putMixturePassInfo1(game);
		}
		OperationDataManager.getInstance().getMixturePassInfo1(game.event_id)
				.setSelectDanStatus(play);
	}
}
