/*
 * Shows one day's match schedule in an expandable list, with a drawer of league filters,
 * pull-to-refresh, and horizontal swipes or pulls that step the date. Control runs through
 * handleMessage: initViews posts 9, which starts a load when the shared LotteryCache schedule list
 * is empty and otherwise posts 1. Message 1 builds the adapter from that cache and expands every
 * group, 3 reloads the current date and 4 re-shows the cache. The chosen day is kept as dayOffset
 * from today, and each day change clears the ShaiStore list before loading. A broadcast receiver
 * registered in createContentView and unregistered in onDestroy drives match highlighting.
 */
package com.jalvirex.caipiao.ui;

import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvirex.caipiao.PullRefreshListener;
import com.jalvirex.caipiao.PullToRefreshView;
import com.jalvirex.caipiao.R;
import com.jalvirex.caipiao.adapter.LeagueFilterAdapter;
import com.jalvirex.caipiao.adapter.LeagueFilterCallback;
import com.jalvirex.caipiao.adapter.ScheduleListAdapter;
import com.jalvirex.caipiao.commons.util.DateUtils;
import com.jalvirex.caipiao.commons.util.RefreshHeaderHelper;
import com.jalvirex.caipiao.commons.util.NewFlagStore;
import com.jalvirex.caipiao.commons.util.ShaiStore;
import com.jalvirex.caipiao.core.XSHApplication;
import com.jalvirex.caipiao.data.LotteryCache;

import java.util.List;

public class HomeScheduleActivity extends BasicActivity implements
		LeagueFilterCallback, PullRefreshListener {
	/**
	 * Threshold in raw pixels for the last move step before release to count as a day-switching
	 * swipe.
	 */
	private static final int MIN_SCROLL_DISTANCE = 30;
	PullToRefreshView refreshView;
	private ExpandableListView scheduleListView;
	ScheduleListAdapter scheduleAdapter;
	LinearLayout loadingLayout;
	TextView messageText;
	ImageView emptyImage;
	LinearLayout noneLayout;
	View loadingView;
	boolean refreshing = false;
	DrawerLayout drawerLayout;
	private ListView drawerList;
	TextView filterButton;
	TextView drawerShaiButton;
	private TextView selectAllButton;
	LeagueFilterAdapter drawerAdapter;
	private IntentFilter intentFilter;
	private HomeScheduleActivity$MsgReceiver msgReceiver;
	/**
	 * Written by the broadcast receiver with the "mid" extra of each broadcast it gets.
	 */
	String matchId;
	private LinearLayout rightButton;
	private LinearLayout leftButton;
	private LinearLayout parentRightButton;
	/**
	 * Only while true do move events update touchDeltaX; the pull callbacks clear it so a pull
	 * does not also count as a swipe.
	 */
	private boolean touching = false;
	private int touchDownX;
	private int touchDeltaX;

	String currentDate = DateUtils.getCurrentDate();
	/**
	 * Days relative to today; for example, two pull-ups give 2, and currentDate becomes
	 * DateUtils.getDateAfterDays(2).
	 */
	int dayOffset = 0;
	View.OnClickListener clickListener = new HomeScheduleClickListener(this);
	public static boolean scheduleVisible = false;

	@Override
	protected void onViewClick(View v) {

	}

	/**
	 * With withLoading, attaches a refresh header into loadingLayout and keeps it in loadingView
	 * before starting the request for the given date; putQueue is only passed through to the
	 * callback.
	 */
	private void loadSchedule(boolean putQueue, String date, boolean withLoading) {
		if (withLoading) {
			loadingView = RefreshHeaderHelper.attachRefreshHeader(this, loadingLayout);
		}
		new HomeScheduleRequestCallback(this, this, putQueue, date,
				withLoading).execute();
	}

	/**
	 * Clears the ShaiStore list, then reloads the same date through message 3, which loads without
	 * the loading header.
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		ShaiStore.clearShaiList();
		uiHandler.sendEmptyMessage(3);
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {

	}

	@Override
	public void initViews(Bundle savedInstanceState) {
		setTitleContent(DateUtils.formatChineseWeekDate(currentDate));
		initDrawer();
		// Posted rather than run inline, so the first load starts from the handler after initViews
		// returns.
		uiHandler.sendEmptyMessageDelayed(9, 5);
	}

	/**
	 * Wires the league filter drawer: the adapter reports selection changes back through this
	 * activity's LeagueFilterCallback methods, and the buttons open, close and select-all through
	 * their own listeners.
	 */
	private void initDrawer() {
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		filterButton = (TextView) findViewById(R.id.shai);
		drawerShaiButton = (TextView) findViewById(R.id.drawLayout_shai);
		selectAllButton = (TextView) findViewById(R.id.all);
		drawerList = (ListView) findViewById(R.id.left_drawer);
		drawerAdapter = new LeagueFilterAdapter(this);
		drawerAdapter.setCallback(this);
		drawerList.setAdapter(drawerAdapter);
		selectAllButton.setOnClickListener(new HomeScheduleActionClickListener(
				this));
		drawerLayout
				.setScrimColor(getResources().getColor(R.color.transparent));
		drawerLayout.setDrawerListener(new HomeScheduleDrawerListener(this));
		filterButton.setOnClickListener(new HomeScheduleOpenDrawerListener(
				this));
		drawerShaiButton
				.setOnClickListener(new HomeScheduleCloseDrawerListener(this));
	}

	@Override
	protected void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 1:
			// Created once and reused on later rebuilds; showCachedSchedules does nothing until
			// this exists.
			if (scheduleAdapter == null) {
				scheduleAdapter = new ScheduleListAdapter(this);
			}
			showCachedSchedules();
			// The drawer gets the same cached list, so its league choices match the schedules
			// shown.
			drawerAdapter.setSchedules(LotteryCache.getInstance().getSchedules(), true);
			drawerAdapter.notifyDataSetChanged();
			scheduleListView.setAdapter(scheduleAdapter);
			scheduleAdapter.setListView(scheduleListView);
			// Expands every group so all matches are visible; with 3 groups this expands 0, 1 and
			// 2.
			for (int i = 0; i < scheduleAdapter.getGroupCount(); i++) {
				scheduleListView.expandGroup(i);
			}
			refreshView.onHeaderRefreshComplete(DateUtils.getUpdateTimeText());
			refreshView.onHeaderRefreshComplete();

			break;
		case 4:
			showCachedSchedules();
			break;
		case 3:
			refreshing = false;
			loadSchedule(false, currentDate, false);
			break;
		case 9:
			// Empty cache means a network fetch with the loading header; otherwise the cached
			// schedules are shown through message 1 without a request.
			if (LotteryCache.getInstance().getSchedules().size() == 0) {
				ShaiStore.clearShaiList();
				loadSchedule(false, currentDate, true);
			} else {
				uiHandler.sendEmptyMessage(1);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onSelectionChanged(List<String> selected, List<String> all) {
		// When every league is selected the button offers "deselect all"; for example, 5 of 5
		// selected shows "全不选", 4 of 5 shows "全  选".
		if (selected.size() == all.size()) {
			selectAllButton.setText("全不选");
		} else {
			selectAllButton.setText("全  选");
		}
	}

	/**
	 * Does nothing when the cache is empty or the adapter has not been made yet, so the list keeps
	 * what it showed before.
	 */
	public void showCachedSchedules() {
		if (LotteryCache.getInstance().getSchedules().size() != 0) {
			if (scheduleAdapter != null) {
				scheduleAdapter.setSchedules(LotteryCache.getInstance().getSchedules(), true);
				scheduleAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * After a filter change the adapter is reattached and every group expanded again, as message 1
	 * does.
	 */
	@Override
	public void onFilterUpdated() {
		showCachedSchedules();
		scheduleListView.setAdapter(scheduleAdapter);
		scheduleAdapter.setListView(scheduleListView);
		if (scheduleAdapter != null) {
			for (int i = 0; i < scheduleAdapter.getGroupCount(); i++) {
				scheduleListView.expandGroup(i);
			}
		}
	}

	/**
	 * Steps back one day; for example, dayOffset 0 becomes -1 and the title shows yesterday.
	 */
	@Override
	public void onHeaderPullDown(PullToRefreshView view) {
		touching = false;
		dayOffset--;
		currentDate = DateUtils.getDateAfterDays(dayOffset);
		setTitleContent(DateUtils.formatChineseWeekDate(currentDate));
		ShaiStore.clearShaiList();
		loadSchedule(false, currentDate, true);

	}

	/**
	 * Steps forward one day, with the same filter clearing and loading as the pull-down.
	 */
	@Override
	public void onFooterPullUp(PullToRefreshView view) {
		touching = false;
		dayOffset++;
		currentDate = DateUtils.getDateAfterDays(dayOffset);
		setTitleContent(DateUtils.formatChineseWeekDate(currentDate));
		ShaiStore.clearShaiList();
		loadSchedule(false, currentDate, true);

	}

	/**
	 * Besides inflating the layout, sets the base class's bottom bar and tab fields and registers
	 * the receiver, which onDestroy must unregister.
	 */
	@Override
	public View createContentView() {

		bottomVisible = true;
		tabIndex = 2;
		NewFlagStore.newCount = 2;
		View view = LayoutInflater.from(this).inflate(R.layout.home_schedule,
				null, false);
		refreshView = (PullToRefreshView) view
				.findViewById(R.id.home_schedule_listview_refreshview);
		scheduleListView = (ExpandableListView) view
				.findViewById(R.id.schedule_show_listview);
		emptyImage = (ImageView) view.findViewById(R.id.img);
		messageText = (TextView) view.findViewById(R.id.message);
		noneLayout = (LinearLayout) view.findViewById(R.id.none);
		loadingLayout = (LinearLayout) view.findViewById(R.id.loading);
		rightButton = (LinearLayout) view
				.findViewById(R.id.titile_right_button);
		leftButton = (LinearLayout) view.findViewById(R.id.titile_left_button);
		parentRightButton = (LinearLayout) view
				.findViewById(R.id.titile_prent_right_button);
		rightButton.setOnClickListener(clickListener);
		leftButton.setOnClickListener(clickListener);
		parentRightButton.setOnClickListener(clickListener);
		refreshView.setOnHeaderRefreshListener(this);
		refreshView.setLastUpdated(DateUtils.getUpdateTimeText());

		msgReceiver = new HomeScheduleActivity$MsgReceiver(this);
		intentFilter = new IntentFilter();
		intentFilter.addAction("com.jalvirex.caipiao.RECEIVER");
		registerReceiver(msgReceiver, intentFilter);
		return view;
	}

	/**
	 * Because touchDownX moves to the current x on every move, touchDeltaX holds only the last
	 * step, not the whole drag.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		boolean result = true;

		int action = ev.getAction();
		int x = (int) ev.getRawX();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			touchDownX = x;
			touchDeltaX = 0;
			touching = true;
			result = super.onTouchEvent(ev);
			break;

		case MotionEvent.ACTION_MOVE:
			touchDeltaX = 0;
			if (touching) {
				// Example: down at 100, moves to 120 then 160 give a delta of 40, which is above
				// 30, so release goes to the previous day; moves 100, 120, 140 give 20 and no
				// switch.
				touchDeltaX = x - touchDownX;
				touchDownX = x;
			}
			result = super.onTouchEvent(ev);
			break;

		// A right swipe (positive delta) goes to the previous day and a left swipe to the next; a
		// switching release returns true without calling super.
		case MotionEvent.ACTION_UP:
			// a horizontal swipe switches to the previous or next day
			if (touchDeltaX > MIN_SCROLL_DISTANCE) {
				dayOffset--;
				currentDate = DateUtils.getDateAfterDays(dayOffset);
				setTitleContent(DateUtils.formatChineseWeekDate(currentDate));
				ShaiStore.clearShaiList();
				loadSchedule(false, currentDate, true);
			} else if (touchDeltaX < -MIN_SCROLL_DISTANCE) {
				dayOffset++;
				currentDate = DateUtils.getDateAfterDays(dayOffset);
				setTitleContent(DateUtils.formatChineseWeekDate(currentDate));
				ShaiStore.clearShaiList();
				loadSchedule(false, currentDate, true);
			} else {

				result = super.onTouchEvent(ev);
			}
			break;

		default:
			result = super.onTouchEvent(ev);
			break;
		}
		return result;
	}

	/**
	 * Unregisters the receiver from createContentView and cancels the adapter's refresh.
	 */
	@Override
	protected void onDestroy() {

		unregisterReceiver(msgReceiver);
		if (scheduleAdapter != null) {
			scheduleAdapter.cancelRefresh();
		}
		// An empty shared cache makes the next instance's message 9 fetch again instead of reusing
		// this day's data.
		LotteryCache.getInstance().getSchedules().clear();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		NewFlagStore.newCount = 2;
		// The flag is cleared after one reload, so later resumes only re-show the cache.
		if (XSHApplication.enableStatistics) {
			loadSchedule(false, currentDate, true);
			XSHApplication.enableStatistics = false;
		} else {
			showCachedSchedules();
		}
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
