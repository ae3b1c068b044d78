/*
 * Computes a bet result for a fixed map of LotteryScoreInfo and a LotteryChuan off the UI thread,
 * then passes it to an OperationCallback. start runs the task on the AsyncTask thread pool;
 * doInBackground delegates to compute, which calls ScoreBetCalculator.calculate, and onPostExecute
 * delegates to deliverResult. Subclasses can override those two hooks. setCallback must be called
 * before the task finishes, or the result is dropped.
 */
package com.jalvirex.caipiao.operation;

import android.os.AsyncTask;

import com.jalvirex.caipiao.operation.entity.LotteryChuan;
import com.jalvirex.caipiao.operation.entity.LotteryScoreInfo;
import com.jalvirex.caipiao.operation.payout.ScoreBetCalculator;

import java.util.Map;

/**
 * 在线程池中计算比分串关结果，完成后通知回调
 */
public class ScoreChuanCalcTask extends AsyncTask<Void, Void, BetResult> {
    private Map<String, LotteryScoreInfo> scores;
    private LotteryChuan chuan;
    private OperationCallback callback;
    /**
     * Always null; it is the single varargs element handed to executeOnExecutor, and compute
     * ignores it.
     */
    private Void noArgs = null;

    public ScoreChuanCalcTask(Map<String, LotteryScoreInfo> scores,
                              LotteryChuan chuan) {
        this.scores = scores;
        this.chuan = chuan;
    }

    @Override
    protected BetResult doInBackground(Void... noArgs) {
        return compute(noArgs);
    }

    @Override
    protected void onPostExecute(BetResult result) {
        deliverResult(result);
    }

    public void start() {
        // THREAD_POOL_EXECUTOR lets tasks run in parallel rather than serially, and an AsyncTask
        // instance can be started only once.
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, noArgs);
    }

    public void setCallback(OperationCallback callback) {
        this.callback = callback;
    }

    protected BetResult compute(Void... noArgs) {
        return ScoreBetCalculator.calculate(scores, chuan);
    }

    /**
     * Runs on the UI thread through onPostExecute. With no callback set, the result is dropped.
     * The odds array is always {min, max}.
     */
    protected void deliverResult(BetResult result) {
        if (callback != null) {
            callback.onCodeReceived(result.getCount());
            callback.onOddsReceived(new double[]{result.getMinRate(), result.getMaxRate()});
        }
    }
}
