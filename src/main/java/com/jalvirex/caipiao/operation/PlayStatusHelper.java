package com.jalvirex.caipiao.operation;

import com.jalvirex.caipiao.operation.entity.DanStatus;
import com.jalvirex.caipiao.response.MixturePassResponse;

public class PlayStatusHelper {

    /**
     * Sets play status by index for over/under (大小分) plays.
     */
    public static void setPlayStatus(MixturePassResponse.GameInfo gameInfo, int statusIndex) {
        // Creates the over/under entry on first use, so setting a status never fails for an
        // unknown event.
        if (!OperationDataManager.getInstance().containsDxfPassInfo(gameInfo.event_id)) {
            OperationDataManager.getInstance().putDxfPassInfo(gameInfo);
        }
        OperationDataManager.getInstance().getDxfPassInfo(gameInfo.event_id).setStatus(statusIndex);
    }

    /**
     * Gets play status by index for over/under (大小分) plays.
     */
    public static boolean getPlayStatus(String eventId, int statusIndex) {
        // Reading never creates an entry; an unknown event reports every index as unselected.
        if (!OperationDataManager.getInstance().containsDxfPassInfo(eventId)) {
            return false;
        }
        return OperationDataManager.getInstance().getDxfPassInfo(eventId).getStatus(statusIndex);
    }

    /**
     * Sets the dan (胆) selection status for an over/under play.
     */
    public static void setPlayDanStatus(MixturePassResponse.GameInfo gameInfo, DanStatus.LotteryDanStatus danStatus) {
        if (!OperationDataManager.getInstance().containsDxfPassInfo(gameInfo.event_id)) {
            OperationDataManager.getInstance().putDxfPassInfo(gameInfo);
        }
        OperationDataManager.getInstance().getDxfPassInfo(gameInfo.event_id).setSelectDanStatus(danStatus);
    }
}
