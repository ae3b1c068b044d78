package com.jalvirex.caipiao.operation;

import com.jalvirex.caipiao.response.GuessWinResponse;

public class GuessWinSelection {

    /**
     * Sets the selection status for a guess-win play event.
     * If the play info does not exist, it will be created first.
     */
    public static void setGuessWinSelected(GuessWinResponse.WinInfo winInfo, boolean flag) {
        // The entry is created before the status is set. Deselecting then removes it, so
        // deselecting an unknown event leaves the map as it was.
        if (!OperationDataManager.getInstance().containsGuessWinInfo(winInfo.event_id)) {
            OperationDataManager.getInstance().putGuessWinInfo(winInfo);
        }
        OperationDataManager.getInstance().getLotteryGuessWinInfo(winInfo.event_id).setSelectStatus(flag);
        // Remove from map if deselected
        if (!OperationDataManager.getInstance().getLotteryGuessWinInfo(winInfo.event_id).getSelectStatus()) {
            OperationDataManager.getInstance().getGuessWinInfoMap().remove(winInfo.event_id);
        }
    }

    /**
     * Checks whether a guess-win play is currently selected.
     */
    public static boolean isGuessWinSelected(String eventId) {
        // Checking never creates an entry; an unknown event reads as not selected.
        if (!OperationDataManager.getInstance().containsGuessWinInfo(eventId)) {
            return false;
        }
        return OperationDataManager.getInstance().getLotteryGuessWinInfo(eventId).getSelectStatus();
    }
}
