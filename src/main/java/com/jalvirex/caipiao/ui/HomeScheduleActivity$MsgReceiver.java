/*
 * Broadcast receiver that stores the "mid" extra on the activity, records a highlight for it in
 * the schedule adapter when it is non-empty, and then posts message 1 so the list is rebuilt.
 */
package com.jalvirex.caipiao.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class HomeScheduleActivity$MsgReceiver extends BroadcastReceiver {
	final HomeScheduleActivity activity;
	public HomeScheduleActivity$MsgReceiver(HomeScheduleActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		activity.matchId = intent.getStringExtra("mid");
		if (activity.matchId != null && !"".equals(activity.matchId)) {
			activity.scheduleAdapter.recordHighlight(activity.matchId);
		}
		// Posted even when no match id arrived, so every broadcast redraws the list from the
		// cache.
		activity.uiHandler.sendEmptyMessage(1);
	}

}
