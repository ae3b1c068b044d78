/*
 * Same create-then-set pattern for the basketball all-info entry: if the data manager holds no
 * entry for the event, one is built from the GameInfo before its dan status is set.
 */
package com.jalvirex.caipiao.operation;

import com.jalvirex.caipiao.operation.entity.DanStatus;
import com.jalvirex.caipiao.response.MixturePassResponse;

public class PassDanHelper {

	/**
	 * 设置篮球混合投注的胆状态
	 */
	public static void setPassDanStatus(MixturePassResponse.GameInfo gameInfo, DanStatus.LotteryDanStatus status) {
        if (!OperationDataManager.getInstance().containsBasketballAllInfo(gameInfo.event_id)) {
            OperationDataManager.getInstance().putBasketballAllInfo(gameInfo);
        }
        OperationDataManager.getInstance().getBasketballAllInfo(gameInfo.event_id).setSelectDanStatus(status);
    }
}
