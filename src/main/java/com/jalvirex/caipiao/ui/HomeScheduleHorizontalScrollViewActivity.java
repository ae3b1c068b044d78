/*
 * Schedule screen built on a custom horizontal scroll view rather than a list. createContentView
 * inflates the layout, sends the three title buttons to one shared click listener, and registers a
 * receiver for the same broadcast action, which highlights a match in the scroll view.
 * handleMessage handles no codes beyond the base class. The date fields only set the title to
 * today. onDestroy unregisters the receiver, releases the scroll view and empties the shared
 * schedule cache. visible is set on every resume and cleared on stop only when AppInfo.isActive
 * reports the app is not active.
 */
package com.jalvirex.caipiao.ui;

import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.jalvirex.caipiao.R;
import com.jalvirex.caipiao.commons.util.AppInfo;
import com.jalvirex.caipiao.commons.util.DateUtils;
import com.jalvirex.caipiao.commons.util.NewFlagStore;
import com.jalvirex.caipiao.commons.view.KamHorizontalScrollView;
import com.jalvirex.caipiao.data.LotteryCache;

public class HomeScheduleHorizontalScrollViewActivity extends BasicActivity {

	/**
	 * Package-visible so the receiver can highlight and refresh it.
	 */
	KamHorizontalScrollView scrollView;
	private IntentFilter intentFilter;
	String matchId;
	private LinearLayout rightButton;
	private LinearLayout leftButton;
	private LinearLayout parentRightButton;
	private boolean loading = false;
	private String currentDate = DateUtils.getCurrentDate();
	private int dayOffset = 0;
	View.OnClickListener clickListener = new HomeScheduleHorizontalClickListener(this);
	public static boolean scheduleVisible = false;
	/**
	 * True after each resume; onStop clears it only when the app as a whole is no longer active.
	 */
	private boolean visible = true;

	private HomeScheduleHorizontalScrollViewActivity$MsgReceiver msgReceiver4;

	@Override
	protected void onViewClick(View v) {

	}

	@Override
	public void initViews(Bundle savedInstanceState) {
		setTitleContent(DateUtils.formatChineseWeekDate(currentDate));
	}

	@Override
	protected void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		default:
			break;
		}
	}

	@Override
	public View createContentView() {

		bottomVisible = true;
		tabIndex = 2;
		NewFlagStore.newCount = 2;
		View view = LayoutInflater.from(this).inflate(R.layout.home_schedule_horizontation_scroll_view, null, false);
		scrollView = (KamHorizontalScrollView) view.findViewById(R.id.kamscrollview);
		rightButton = (LinearLayout) view.findViewById(R.id.titile_right_button);
		leftButton = (LinearLayout) view.findViewById(R.id.titile_left_button);
		parentRightButton = (LinearLayout) view.findViewById(R.id.titile_prent_right_button);
		rightButton.setOnClickListener(clickListener);
		leftButton.setOnClickListener(clickListener);
		parentRightButton.setOnClickListener(clickListener);
		// Registered here and unregistered in onDestroy; both use this same instance.
		msgReceiver4 = new HomeScheduleHorizontalScrollViewActivity$MsgReceiver(this);
		intentFilter = new IntentFilter();
		intentFilter.addAction("com.jalvirex.caipiao.RECEIVER");
		registerReceiver(msgReceiver4, intentFilter);
		return view;
	}

	@Override
	protected void onDestroy() {

		unregisterReceiver(msgReceiver4);
		// Released before the cache is cleared and the base class is destroyed.
		scrollView.release();
		LotteryCache.getInstance().getSchedules().clear();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		NewFlagStore.newCount = 2;
		visible = true;
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		// Leaving for another screen of the same app keeps visible true.
		if (!AppInfo.isActive(HomeScheduleHorizontalScrollViewActivity.this)) {
			visible = false;
		}
		super.onStop();
	}
}
