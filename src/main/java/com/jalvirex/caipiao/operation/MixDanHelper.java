/*
 * Sets the dan status on the shared all-info entry for a game's event, creating that entry from
 * the GameInfo first if the data manager has none.
 */
package com.jalvirex.caipiao.operation;

import com.jalvirex.caipiao.operation.entity.DanStatus;
import com.jalvirex.caipiao.response.MixturePassResponse;

public class MixDanHelper {

	/**
	 * 设置混合投注的胆状态
	 */
	public static void setMixDanStatus(MixturePassResponse.GameInfo gameInfo, DanStatus.LotteryDanStatus status) {
        if (!OperationDataManager.getInstance().containsAllInfo(gameInfo.event_id)) {
            OperationDataManager.getInstance().putAllInfo(gameInfo);
        }
        OperationDataManager.getInstance().getAllInfo(gameInfo.event_id).setSelectDanStatus(status);
    }
}
