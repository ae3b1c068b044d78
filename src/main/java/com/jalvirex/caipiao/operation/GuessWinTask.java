/*
 * Runs BonusRange.summarize over the guess-win map passed at construction on a background thread,
 * then on the UI thread passes the resulting count and rate range to the listener. With no
 * listener set when the result arrives, the result is dropped.
 */
package com.jalvirex.caipiao.operation;

import android.os.AsyncTask;

import com.jalvirex.caipiao.operation.entity.LotteryGuessWinInfo;
import com.jalvirex.caipiao.operation.payout.BonusRange;

import java.util.Map;

public class GuessWinTask extends AsyncTask<Void, Void, BetResult> {

    private Map<String, LotteryGuessWinInfo> guessWinMap;
    private OperationCallback listener;

    public GuessWinTask(Map<String, LotteryGuessWinInfo> guessWinMap) {
        this.guessWinMap = guessWinMap;
    }

    public void setListener(OperationCallback listener) {
        this.listener = listener;
    }

    @Override
    protected BetResult doInBackground(Void... params) {
        return computeGuessWin(params);
    }

    @Override
    protected void onPostExecute(BetResult result) {
        notifyResult(result);
    }

    /**
     * Calculates the result for guess-win plays in background.
     */
    protected BetResult computeGuessWin(Void... params) {
        return BonusRange.summarize(guessWinMap);
    }

    /**
     * Notifies listener with result on UI thread.
     */
    protected void notifyResult(BetResult result) {
        if (this.listener != null) {
            this.listener.onCodeReceived(result.getCount());
            // The rates go as a two-element array, minimum first, then maximum.
            this.listener.onOddsReceived(new double[]{result.getMinRate(), result.getMaxRate()});
        }
    }
}
