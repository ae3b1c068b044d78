/*
 * Sets and reads per-match play status and dan status in the third mixture-pass map of
 * OperationDataManager, keyed by event id. Both setters create the entry from the GameInfo when it
 * is missing, so the lookup that follows finds it. getPlayStatus returns false for an unknown key
 * and creates nothing.
 */
package com.jalvirex.caipiao.operation;

import com.jalvirex.caipiao.operation.entity.DanStatus.LotteryDanStatus;
import com.jalvirex.caipiao.response.MixturePassResponse.GameInfo;

public class MixturePassStatusE {

	/**
	 * status is passed straight to the stored entry's setStatus; that entry decides which values
	 * it accepts.
	 */
	public static void setPlayStatus(GameInfo info, int status) {
		if (!OperationDataManager.getInstance().containsMixturePassInfo3(
				info.event_id)) {
			OperationDataManager.getInstance().putMixturePassInfo3(info);
		}
		OperationDataManager.getInstance().getMixturePassInfo3(info.event_id)
				.setStatus(status);
	}

	public static boolean getPlayStatus(String key, int status) {
		if (!OperationDataManager.getInstance()
				.containsMixturePassInfo3(key)) {
			// A match never stored reads as not set, for every status value.
			return false;
		}
		return OperationDataManager.getInstance().getMixturePassInfo3(key)
				.getStatus(status);
	}

	public static void setDanStatus(GameInfo game, LotteryDanStatus play) {
		if (!OperationDataManager.getInstance().containsMixturePassInfo3(
				game.event_id)) {
			OperationDataManager.getInstance().putMixturePassInfo3(game);
		}
		OperationDataManager.getInstance().getMixturePassInfo3(game.event_id)
				.setSelectDanStatus(play);
	}
}
