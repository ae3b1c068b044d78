package com.jalvirex.caipiao.operation;

import com.jalvirex.caipiao.operation.entity.DanStatus;
import com.jalvirex.caipiao.response.MixturePassResponse;

/**
 * Helper for goals (进球数) play status operations.
 * 进球数投注状态操作辅助类。
 */
public class MixPlayStatusHelper {

    /**
     * Sets play status by index.
     * 按索引设置选择状态。
     *
     * @param playInfo the game info object
     * @param statusIndex position to set
     */
    public static void setMixPlayStatus(MixturePassResponse.GameInfo playInfo, int statusIndex) {
        // Creates the goals entry on first use, so setting a status never fails for an unknown
        // event.
        if (!OperationDataManager.getInstance().containsGoalsInfo(playInfo.event_id)) {
            OperationDataManager.getInstance().putGoalsInfo(playInfo);
        }
        OperationDataManager.getInstance().getGoalsInfo(playInfo.event_id).setStatus(statusIndex);
    }

    /**
     * Gets play status by index.
     * 按索引获取选择状态。
     *
     * @param eventId event identifier
     * @param statusIndex position to get
     * @return true if selected
     */
    public static boolean getMixPlayStatus(String eventId, int statusIndex) {
        // Reading never creates an entry; an unknown event reports false for every index, which
        // the aggregator relies on when counting.
        if (!OperationDataManager.getInstance().containsGoalsInfo(eventId)) {
            return false;
        }
        return OperationDataManager.getInstance().getGoalsInfo(eventId).getStatus(statusIndex);
    }

    /**
     * Sets the dan (胆) selection status.
     * 设置胆选择状态。
     *
     * @param playInfo the game info object
     * @param danStatus the dan status to apply
     */
    public static void setMixPlayDanStatus(MixturePassResponse.GameInfo playInfo, DanStatus.LotteryDanStatus danStatus) {
        // Creates the entry on demand so the dan status can be set before any goals option is
        // picked.
        if (!OperationDataManager.getInstance().containsGoalsInfo(playInfo.event_id)) {
            OperationDataManager.getInstance().putGoalsInfo(playInfo);
        }
        OperationDataManager.getInstance().getGoalsInfo(playInfo.event_id).setSelectDanStatus(danStatus);
    }
}
