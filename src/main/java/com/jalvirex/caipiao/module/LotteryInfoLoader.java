/*
 * Loads mixed-pass match data on whatever thread runs it and records progress in
 * OperationDataManager's load state. The constructor marks the state as not started. run marks it
 * as loading, gives the thread a looper and runs a MixturePassTask, whose success callback stores
 * the data and marks the load ended. Either callback quits the looper, which ends the loop call
 * and lets run return.
 */
package com.jalvirex.caipiao.module;

import android.content.Context;
import android.os.Looper;

import com.jalvirex.caipiao.commons.log.Logger;
import com.jalvirex.caipiao.operation.OperationDataManager;
import com.jalvirex.caipiao.operation.OperationDataManager.LoadState;
import com.jalvirex.caipiao.response.MixturePassResponse;
import com.jalvirex.caipiao.task.MixturePassTask;

/**
 * Desc: 异步加载彩票信息
 */
public class LotteryInfoLoader implements Runnable {
	private Context context;
	private String statusFormat = "start new runable to " +
			"load lottery infomation, load status %1s";

	public LotteryInfoLoader(Context context) {
		Logger.log(statusFormat, "no start");
		this.context = context;
		OperationDataManager.getInstance().setLoadState(LoadState.LOADNOSTART);
	}

	@Override
	public void run() {
		Logger.log(statusFormat, "loading");
		OperationDataManager.getInstance().setLoadState(LoadState.LOADING);
		// Looper.prepare throws if the thread already has a looper, so this must run on a fresh
		// worker thread.
		Looper.prepare();
		final Looper looper = Looper.myLooper();
		new MixturePassTask(context, false) {
			@Override
			protected void onSuccess(MixturePassResponse response) {
				if (response.code == 0) {
					if (response.data != null) {
						OperationDataManager.getInstance().setMixtureGroup1(response.data, true);
					}

				}
				Logger.log(statusFormat, "loadend");
				OperationDataManager.getInstance().setLoadState(LoadState.LOADEND);
				looper.quit();
			}

			@Override
			protected void onError(Throwable e) {
				super.onError(e);
				looper.quit();
			}

			@Override
			protected void showLoadingView() {
				OperationDataManager.getInstance().setLoadState(
						LoadState.LOADEND);
			}

		}.executeTask(true);
		Looper.loop();
	}
}
