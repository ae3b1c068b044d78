/*
 * Takes a screenshot of the given activity off the main thread and reports to a Handler: message 4
 * before work starts, then message 5 carrying the returned string as obj. Protected fetchResult
 * and sendResult let a subclass replace the work or the delivery.
 */
package com.jalvirex.caipiao.module;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

public class DataLoadTask extends AsyncTask<Void, Void, String> {

	private Activity activity;

	private boolean fromCache = false;

	private Handler handler;

	public DataLoadTask(Activity activity, Handler handler, boolean fromCache) {
		this.activity = activity;
		this.handler = handler;
		this.fromCache = fromCache;
	}

	@Override
	protected void onPreExecute() {
		handler.sendEmptyMessage(4);
	}

	@Override
	protected String doInBackground(Void... params) {
		return fetchResult(params);
	}

	@Override
	protected void onPostExecute(String result) {
		sendResult(result);
	}

	protected void sendResult(String result) {
		Message msg = new Message();
		msg.what = 5;
		msg.obj = result;
		handler.sendMessage(msg);
	}

	protected String fetchResult(Void... params) {
		return ScreenshotUtil.takeScreenshot(activity, fromCache);
	}

}
