/*
 * Computes a bet result for a fixed info map and LotteryChuan off the UI thread, then passes it to
 * an OperationCallback. start runs the task on the AsyncTask thread pool; doInBackground delegates
 * to compute, which calls ChuanBetCalculator.calculate, and onPostExecute delegates to
 * deliverResult. Subclasses can override those two hooks. setCallback must be called before the
 * task finishes, or the result is dropped.
 */
package com.jalvirex.caipiao.operation;

import android.os.AsyncTask;

import com.jalvirex.caipiao.operation.entity.LotteryChuan;
import com.jalvirex.caipiao.operation.entity.LotteryInfo;
import com.jalvirex.caipiao.operation.payout.ChuanBetCalculator;

import java.util.Map;

/**
 * 在线程池中计算串关结果，完成后通知回调
 */
public class ChuanCalcTask extends AsyncTask<Void, Void, BetResult> {
    private Map<String, ? extends LotteryInfo> infos;
    private LotteryChuan chuan;
    private OperationCallback callback;
    /**
     * Always null; it is the single varargs element handed to executeOnExecutor, and compute
     * ignores it.
     */
    private Void noArgs = null;

    public ChuanCalcTask(Map<String, ? extends LotteryInfo> infos, LotteryChuan chuan) {
        this.infos = infos;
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
        return ChuanBetCalculator.calculate(infos, chuan);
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
