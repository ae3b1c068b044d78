/*
 * Broadcast receiver for the horizontal schedule screen: stores the "mid" extra on the activity
 * and, only when it is non-null and non-empty, records the highlight on the scroll view and
 * refreshes it.
 */
package com.jalvirex.caipiao.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class HomeScheduleHorizontalScrollViewActivity$MsgReceiver extends BroadcastReceiver {
	final HomeScheduleHorizontalScrollViewActivity activity;

	public HomeScheduleHorizontalScrollViewActivity$MsgReceiver(HomeScheduleHorizontalScrollViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		activity.matchId = intent.getStringExtra("mid");
		if (activity.matchId != null && !"".equals(activity.matchId)) {
			activity.scrollView.recordHighlight(activity.matchId);
			activity.scrollView.refresh();
		}
	}

}
