/*
 * Hands every message this handler receives to its activity, on the thread whose looper runs the
 * handler.
 */
package com.jalvirex.caipiao.ui;

import android.os.Handler;
import android.os.Message;

class ActivityMessageHandler extends Handler {
	
	final AbstractActivity activity;
	
	ActivityMessageHandler(final AbstractActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void handleMessage(final Message msg) {
		// The activity decides what each message means; nothing is filtered here.
		this.activity.onMessage(msg);
	}
}
