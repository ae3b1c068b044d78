/*
 * Shows one day's basketball schedule in a pull-to-refresh expandable list and keeps it in step
 * with the date the activity has selected. Loads start in onActivityCreated, setUserVisibleHint, a
 * pull, or an "isrefresh" broadcast. Each one passes through loadSchedule, which requestInFlight
 * turns into a no-op while a request runs. A good answer is stored in OperationDataManager, and
 * the handler then rebinds (message 1) or only reloads (message 4) the adapter from that store.
 * requestInFlight must be cleared on every path out of a request, or every later load is skipped.
 */
package com.jalvirex.caipiao.commons.view;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.jalvirex.caipiao.R;
import com.jalvirex.caipiao.adapter.BasketballScheduleAdapter;
import com.jalvirex.caipiao.commons.util.RefreshHeaderHelper;
import com.jalvirex.caipiao.commons.util.TabStateStore;
import com.jalvirex.caipiao.commons.util.TimeFormatter;
import com.jalvirex.caipiao.operation.OperationDataManager;
import com.jalvirex.caipiao.response.ScheduleBasketball;
import com.jalvirex.caipiao.response.ScheduleBasketballResponse;
import com.jalvirex.caipiao.task.BasketballScheduleTask;
import com.jalvirex.caipiao.ui.MainFragmentActivity;

import java.util.List;

/**
 * Basketball day page of the results tab (play type 3), the twin of HomeScheduleFragment: it
 * loads the date from activity.getResultKeyword() only while the page is visible, runs at most one
 * request at a time and listens on com.jalvirex.caipiao.BaskRECEIVER.
 */
public class HomeScheduleBasketballFragment extends Fragment {

	private View rootView;

	private MainFragmentActivity activity;

	private PullToRefreshExpandableListView listView;

	private BasketballScheduleAdapter adapter;

	private MyNoneDataView noneView;

	private IntentFilter filter;

	/**
	 * Registered in onActivityCreated and unregistered in onDestroyView; those two calls must stay
	 * paired.
	 */
	private ScheduleReceiver receiver;

	private LinearLayout loadingView;

	/**
	 * Returned by attachRefreshHeader and handed back to removeRefreshHeader; null until a load
	 * with isLoading first attaches it.
	 */
	private View loadingFooter;

	/**
	 * User-triggered loads set this; message 1 then fills the basketball league filter.
	 */
	private boolean pendingRefresh = false;

	/**
	 * Messages come from the task's onSuccess; the no-argument Handler runs them on the looper of
	 * the thread that built the fragment.
	 */
	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// A load with isListFresh true: the adapter is created and bound here.
			case 1:
				if (adapter == null) {
					adapter = new BasketballScheduleAdapter(activity);
				}
				listView.getRefreshableView().setAdapter(adapter);
				if (pendingRefresh) {
					activity.showBasketLeagueFilter();
				}
				// Data is filled before expandAll, because expandAll loops over the adapter's
				// current group count.
				updateAdapter();
				expandAll();
				listView.onRefreshComplete();
				// onSuccess leaves the flag set when it sends message 1, so this line is what ends
				// that request.
				requestInFlight = false;
				break;
			// Pull and broadcast loads: the bound adapter only reloads its data.
			case 4:
				// No flag is cleared here; onSuccess clears it before sending message 4.
				listView.onRefreshComplete();
				reloadAndExpand();
				break;
			default:
				break;
			}
		}

	};

	private boolean visibleToUser = false;
	/**
	 * True once views exist while the page is hidden; the next visible hint then does the first
	 * load.
	 */
	private boolean pendingFirstLoad = false;
	/**
	 * After the first load, every later visible hint reloads the selected date.
	 */
	private boolean firstLoadDone = false;
	private boolean requestInFlight = false;
	/**
	 * Raised before each task is built, so the newest task's number always equals requestSeq.
	 */
	private int requestSeq = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.home_schedule_fragment,
				container, false);
		return rootView;
	}

	@Override
	public void onDestroyView() {
		activity.unregisterReceiver(receiver);
		super.onDestroyView();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		activity = (MainFragmentActivity) getActivity();
		initViews();
		activity.setResultTitle(TimeFormatter.formatDate(activity.getResultKeyword()));
		// Already visible: the load starts now with isLoading true, so a loading header is
		// attached. Hidden: pendingFirstLoad waits for setUserVisibleHint.
		pendingFirstLoad = true;
		if (visibleToUser) {
			pendingRefresh = true;
			loadSchedule(false, activity.getResultKeyword(), true, true);
			pendingFirstLoad = false;
			firstLoadDone = true;
		}

		receiver = new ScheduleReceiver();
		filter = new IntentFilter();
		filter.addAction("com.jalvirex.caipiao.BaskRECEIVER");
		activity.registerReceiver(receiver, filter);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// The hint can arrive before onActivityCreated. Then both flags are still false, so only
		// visibleToUser is set, and onActivityCreated does the load; listView, still null, is
		// never touched.
		if (isVisibleToUser) {
			visibleToUser = true;
			if (pendingFirstLoad) {
				pendingRefresh = true;
				// setRefreshing only shows the header (PullToRefresh 2.1.1 calls no refresh
				// listener for it), so the load starts here.
				listView.setRefreshing();
				loadSchedule(false, activity.getResultKeyword(), false, true);
				pendingFirstLoad = false;
				firstLoadDone = true;
			} else if (firstLoadDone) {
				pendingRefresh = true;
				listView.setRefreshing();
				loadSchedule(false, activity.getResultKeyword(), false, true);
			}
		} else {
			visibleToUser = false;
			// Null check because a hidden hint can come before initViews; the list is hidden and
			// scrolled to the top for the next showing.
			if (listView != null) {
				listView.getRefreshableView().setVisibility(View.GONE);
				listView.getRefreshableView().smoothScrollToPosition(0);
				listView.onRefreshComplete();
			}
		}
	}

	private void initViews() {
		loadingView = (LinearLayout) rootView.findViewById(R.id.loading);
		noneView = (MyNoneDataView) rootView.findViewById(R.id.none_view);
		listView = (PullToRefreshExpandableListView) rootView.findViewById(R.id.expandable_list);
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ExpandableListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
				pendingRefresh = true;
				loadSchedule(false, activity.getResultKeyword(), false, true);
			}
		});
		listView.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ExpandableListView>() {

			@Override
			public void onPullEvent(PullToRefreshBase<ExpandableListView> refreshView,
					PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
				// Any pull removes the loading header, so it and the pull header never show
				// together.
				RefreshHeaderHelper.removeRefreshHeader(loadingView, loadingFooter);
			}
		});
		listView.getRefreshableView().setVisibility(View.GONE);
	}

	/**
	 * A no-op while a request runs. isListFresh picks message 1 (rebind) over message 4 (reload
	 * only).
	 */
	private void loadSchedule(boolean debug, String time, final boolean isLoading, final boolean isListFresh) {
		if (requestInFlight) {
			return;
		}
		requestInFlight = true;
		// A loading header is attached only when asked for and the list isn't already showing its
		// own pull header; otherwise a leftover one is removed.
		if (isLoading && !listView.isRefreshing()) {
			loadingFooter = RefreshHeaderHelper.attachRefreshHeader(activity, loadingView);
		} else {
			RefreshHeaderHelper.removeRefreshHeader(loadingView, loadingFooter);
		}
		// Raised before the task is built, so this task carries the newest number.
		requestSeq++;
		final boolean requestedDebug = debug;
		final String requestedTime = time;
		new BasketballScheduleTask(activity, debug, time, requestSeq) {
			@Override
			protected void onSuccess(ScheduleBasketballResponse result) {
				if (isLoading) {
					RefreshHeaderHelper.removeRefreshHeader(loadingView, loadingFooter);
				}
				// Success needs code 0, an empty message and at least one match; anything else
				// shows noneView with the server's message.
				if (result.code == 0 && (result.message == null || "".equals(result.message))
						&& result.data != null && result.data.matches != null && result.data.matches.size() != 0) {
					// An answer for a date no longer selected is dropped and the selected date loaded; one
					// arriving while hidden is dropped.
					if (visibleToUser && TimeFormatter.isSameDay(result.data.date, activity.getResultKeyword())) {
						if (TabStateStore.needsRefresh(1) && TabStateStore.hasPendingTabs()) {
							TabStateStore.setPendingTabs(false);
							TabStateStore.setState(1, 1);
						}
						// Stored before messaging, because the handler's updateAdapter reads
						// matches from this store, not from result.
						OperationDataManager.getInstance().setBasketballMessage(result.data);
						if (isListFresh) {
							handler.sendEmptyMessage(1);
						} else {
							handler.sendEmptyMessage(4);
							requestInFlight = false;
						}
					} else {
						// Example: date A was requested, the user moved to B, and the answer for A
						// is dropped. The flag is cleared before loading B; otherwise that call
						// would return at once.
						listView.onRefreshComplete();
						requestInFlight = false;
						if (visibleToUser && !requestedTime.equals(activity.getResultKeyword())) {
							loadSchedule(requestedDebug, activity.getResultKeyword(), isLoading, isListFresh);
						}
					}
				} else {
					listView.onRefreshComplete();
					listView.setEmptyView(noneView);
					noneView.showMessage(result.message);
					requestInFlight = false;
					// A failed answer still binds or reloads, so the list becomes visible over the
					// empty view.
					handler.sendEmptyMessage(isListFresh ? 1 : 4);
					if (visibleToUser && !requestedTime.equals(activity.getResultKeyword())) {
						loadSchedule(requestedDebug, activity.getResultKeyword(), isLoading, isListFresh);
					}
				}
			}

			@Override
			protected void showLoadingViewType(int taskSeq) {
				// Only the newest request's failure resets state.
				if (requestSeq == taskSeq) {
					if (isLoading) {
						RefreshHeaderHelper.removeRefreshHeader(loadingView, loadingFooter);
					}
					requestInFlight = false;
					listView.onRefreshComplete();
					// Removes noneView so a failure doesn't leave an old message as the list's
					// empty view.
					listView.setEmptyView(null);
				}
			}
		}.executeTask(true);
	}

	/**
	 * Refills the adapter from the stored matches of the selected date while visible.
	 */
	private void updateAdapter() {
		if (visibleToUser) {
			String time = activity.getResultKeyword();
			List<ScheduleBasketball> matches = OperationDataManager.getInstance().getBasketballMatchesByDate(time);
			// An empty store for the date leaves the adapter's current rows as they are, though
			// the list is still made visible.
			if (matches.size() != 0 && adapter != null) {
				adapter.loadSchedule(matches, true, time);
				adapter.notifyDataSetChanged();
			}
			listView.getRefreshableView().setVisibility(View.VISIBLE);
		}
	}

	private void expandAll() {
		// Needs a non-null adapter: message 1 creates one first, and reloadAndExpand checks for
		// it.
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			listView.getRefreshableView().expandGroup(i);
		}
	}

	private void reloadAndExpand() {
		if (adapter != null) {
			updateAdapter();
			expandAll();
		}
	}

	@Override
	public void onDestroy() {
		if (adapter != null) {
			adapter.clearAll();
		}
		super.onDestroy();
	}

	private class ScheduleReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A broadcast refresh runs only while visible and idle, and it goes through message 4,
			// so the league filter isn't reopened.
			if (intent.getBooleanExtra("isrefresh", false) && visibleToUser && !requestInFlight) {
				pendingRefresh = false;
				loadSchedule(false, activity.getResultKeyword(), false, false);
			}
			if (intent.getBooleanExtra("doubleClick", false) && visibleToUser
					&& listView.getRefreshableView().getChildCount() > 0) {
				listView.getRefreshableView().setSelectedGroup(0);
			}
			// "change" redraws from the stored data with no network request.
			if (intent.getBooleanExtra("change", false) && visibleToUser) {
				reloadAndExpand();
			}
		}

	}
}
