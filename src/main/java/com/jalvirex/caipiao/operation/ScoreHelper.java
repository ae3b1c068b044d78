package com.jalvirex.caipiao.operation;

import com.jalvirex.caipiao.operation.entity.DanStatus;
import com.jalvirex.caipiao.operation.entity.LotteryScoreInfo;
import com.jalvirex.caipiao.response.MixturePassResponse;

/**
 * Helper for score (比分) play operations.
 * 比分投注操作辅助类。
 */
public class ScoreHelper {

    /**
     * Gets a score selection value by type.
     * 按类型获取比分选择值。
     *
     * @param eventId event identifier
     * @param type 0=win, 1=flat, otherwise lost / 0=胜, 1=平, 其他=负
     * @return score value, or 0 if not found
     */
    public static int getScoreByType(String eventId, int type) {
        // A missing event reads as an empty mask, so bit counting over it yields 0.
        if (!OperationDataManager.getInstance().containsScoreInfo(eventId)) {
            return 0;
        }
        if (type == 0) {
            return OperationDataManager.getInstance().getScoreInfo(eventId).getWinScore();
        }
        if (type == 1) {
            return OperationDataManager.getInstance().getScoreInfo(eventId).getFlatScore();
        }
        // Any type other than 0 or 1, negative values included, reads the lost mask.
        return OperationDataManager.getInstance().getScoreInfo(eventId).getLostScore();
    }

    /**
     * Sets the dan (胆) selection status for a score play.
     * 设置比分玩法的胆选择状态。
     *
     * @param playInfo the game info object
     * @param danStatus the dan status to apply
     */
    public static void setDanStatus(MixturePassResponse.GameInfo playInfo, DanStatus.LotteryDanStatus danStatus) {
        // Creates the entry on demand so a dan status can be set before any score is picked.
        if (!OperationDataManager.getInstance().containsScoreInfo(playInfo.event_id)) {
            OperationDataManager.getInstance().putScoreInfo(playInfo);
        }
        OperationDataManager.getInstance().getScoreInfo(playInfo.event_id).setSelectDanStatus(danStatus);
    }

    /**
     * Saves a score info entry to the data manager.
     * 保存比分信息到数据管理器。
     */
    public static void saveScoreInfo(LotteryScoreInfo scoreInfo) {
        OperationDataManager.getInstance().putScoreInfoEntry(scoreInfo);
    }
}
