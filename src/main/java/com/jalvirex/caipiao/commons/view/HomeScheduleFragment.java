/*
 * Shows the schedule for the date in the activity's result keyword in a pull-to-refresh expandable
 * list, and loads it through ScheduleTask only while the fragment is visible. loadSchedule lets
 * one request run at a time through requestInFlight and numbers each request with requestSeq. A
 * good answer is stored in OperationDataManager and handed to the handler: message 1 binds and
 * fills the adapter, and message 4 only refills an adapter that is already bound. The first load
 * waits for both onActivityCreated and visibility, whichever comes last. A broadcast receiver is
 * registered in onActivityCreated and unregistered in onDestroyView, and lets other screens ask
 * for a reload, a jump to the first group or a refill from stored data.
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
import com.jalvirex.caipiao.adapter.ScheduleAdapter;
import com.jalvirex.caipiao.commons.util.RefreshHeaderHelper;
import com.jalvirex.caipiao.commons.util.TabStateStore;
import com.jalvirex.caipiao.commons.util.TimeFormatter;
import com.jalvirex.caipiao.operation.OperationDataManager;
import com.jalvirex.caipiao.task.ScheduleTask;
import com.jalvirex.caipiao.response.ScheduleResponse;
import com.jalvirex.caipiao.ui.MainFragmentActivity;

public class HomeScheduleFragment extends Fragment {

	public static boolean needRefresh = false;
	
    private View rootView;
	
	private MainFragmentActivity activity;
	
	private PullToRefreshExpandableListView listView;
	
	private ScheduleAdapter adapter;
	
	private MyNoneDataView noneView;
	
    private IntentFilter filter;
    
    private ScheduleReceiver receiver;
    
    private LinearLayout loadingView;
    
    private View loadingFooter;
    
    /**
     * All user-triggered loads set this; only message 1 reads it, to call
     * activity.showLeagueFilter() after the adapter is bound.
     */
    private boolean pendingRefresh = false;

	
	/**
	 * Both messages end the pull animation. Only message 1 clears requestInFlight, because the
	 * code that sends message 4 clears it itself.
	 */
	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				
				// The adapter is created on the first message 1 and reused after that. It is bound
				// again on every message 1, because initViews bound a null adapter; every group is
				// then expanded after the refill.
				if (adapter == null) {
					adapter = new ScheduleAdapter(activity);
				}
				listView.getRefreshableView().setAdapter(adapter);
				System.out.println("---------refreshShai---" + pendingRefresh);
				if (pendingRefresh) {
					activity.showLeagueFilter();
				}
				
				updateAdapter();
	            for (int i = 0; i < adapter.getGroupCount(); i++) {
	            	listView.getRefreshableView().expandGroup(i);
	            }
	            listView.onRefreshComplete();
	            requestInFlight = false;

				break;
			// If no adapter exists yet, reloadAndExpand does nothing, so a message 4 that comes
			// before any message 1 only closes the pull header.
			case 4:
				System.out.println("--------FLAG_PULL_REFRESH_OK----------");
				listView.onRefreshComplete();
				reloadAndExpand();
				break;
			default:
				break;
			}
		}
		
	};
	
	// 是否可见
	private boolean visibleToUser = false;
	
	/**
	 * pendingFirstLoad means the views exist but the first load waits for visibility.
	 * firstLoadDone makes every later showing reload. requestSeq is raised before each request, so
	 * the first request carries 2.
	 */
	private boolean pendingFirstLoad = false;
	private boolean firstLoadDone = false;
	private boolean requestInFlight = false;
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
        // Pairs with the registration in onActivityCreated, so each view lifetime registers the
        // receiver once and unregisters it once.
        activity.unregisterReceiver(receiver);
		super.onDestroyView();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		activity = (MainFragmentActivity) getActivity();
		// initViews must run before any loadSchedule, because loading reads listView.isRefreshing
		// and the callbacks use the list.
		initViews();
        activity.setResultTitle(TimeFormatter.formatDate(activity.getResultKeyword()));
		// If the fragment is already visible, the load starts now with the loading header
		// (isLoading true); otherwise setUserVisibleHint starts it later.
		pendingFirstLoad = true;
		if (visibleToUser) {
			pendingRefresh = true;
			loadSchedule(false, activity.getResultKeyword(),true, true);
			pendingFirstLoad = false;
			firstLoadDone = true;
		}
		
	    receiver = new ScheduleReceiver();
	    filter = new IntentFilter();
	    filter.addAction("com.jalvirex.caipiao.RECEIVER");
	    activity.registerReceiver(receiver, filter);
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onResume() {
		System.out.println("HomeScheduleFragment----onResume22---"+visibleToUser);
		// Restarts the adapter's refresh only when no load is running and an adapter exists;
		// onStop stops it again.
		if (!requestInFlight && adapter != null) {
			adapter.startRefresh();
		}
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// This can arrive before onActivityCreated. Then pendingFirstLoad and firstLoadDone are
		// both false, so only visibleToUser is recorded and the still-null listView is not
		// touched.
		if (isVisibleToUser) {
			System.out.println("---------可见-------");
			if (!visibleToUser) {
				this.visibleToUser = true;
			}
			if (pendingFirstLoad) {
				pendingRefresh = true;
				// setRefreshing only shows the header (PullToRefresh 2.1.1 calls no refresh
				// listener for it), so the load starts here.
				listView.setRefreshing();
				loadSchedule(false, activity.getResultKeyword(), false, true);
				pendingFirstLoad = false;
				firstLoadDone = true;
			} else if (firstLoadDone) {
				// Every showing after the first reloads the selected date with the pull header
				// instead of the loading header.
				pendingRefresh = true;
				listView.setRefreshing();
				loadSchedule(false, activity.getResultKeyword(), false, true);
			}
		} else {
			// 不可见
			this.visibleToUser = false;
			// Hiding may come before the views exist. The list is hidden and scrolled to the top,
			// and only updateAdapter, while visible, shows it again.
			if (listView != null) {
			    listView.getRefreshableView().setVisibility(View.GONE);
				listView.getRefreshableView().smoothScrollToPosition(0);
				listView.onRefreshComplete();
			}
			System.out.println("-----不可见-------");
		}
	}

	private void initViews() {
		loadingView = (LinearLayout) rootView.findViewById(R.id.loading);
		noneView = (MyNoneDataView) rootView.findViewById(R.id.none_view);
		listView = (PullToRefreshExpandableListView) rootView.findViewById(R.id.expandable_list);
		setupPullToRefresh(listView);
		// On a first creation the adapter is still null here, so the list stays empty and hidden
		// until message 1 binds one.
		listView.getRefreshableView().setAdapter(adapter);
		listView.getRefreshableView().setVisibility(View.GONE);
	}
	
	private void setupPullToRefresh(PullToRefreshExpandableListView refreshableView) {
		refreshableView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		refreshableView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ExpandableListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
				// A pull sets pendingRefresh, so the league filter is shown again when message 1
				// rebinds the list.
				pendingRefresh = true;
				loadSchedule(false, activity.getResultKeyword(), false, true);
			}
		});
		refreshableView.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ExpandableListView>() {

			@Override
			public void onPullEvent(
					PullToRefreshBase<ExpandableListView> refreshView,
					PullToRefreshBase.State state,
					PullToRefreshBase.Mode direction) {
				// Any pull event removes the separate loading header, so it and the pull header do
				// not show together.
				RefreshHeaderHelper.removeRefreshHeader(loadingView, loadingFooter);
			}
		});
	}

	private void loadSchedule(boolean debug, String  time, final boolean isLoading, final boolean isListFresh) {
		// A call made while a request is running is dropped, not queued, and the date it asked for
		// is not kept.
		if (!requestInFlight) {
		    requestInFlight = true;
		    // The loading header is attached only for isLoading loads when the pull header is not
		    // already showing; in every other case an earlier one is removed.
		    if (isLoading && !listView.isRefreshing()) {
		    	loadingFooter = RefreshHeaderHelper.attachRefreshHeader(activity, loadingView);
		    } else {
		    	RefreshHeaderHelper.removeRefreshHeader(loadingView, loadingFooter);
		    }
		    // showLoadingViewType acts only when the task's number is still the current
		    // requestSeq. For example, after tasks 2 and 3 have started, a late callback carrying
		    // 2 is ignored.
		    requestSeq++;
		    final boolean requestedDebug = debug;
		    final String requestedTime = time;
		    new ScheduleTask(activity, debug, time, requestSeq) {
				@Override
				protected void onSuccess(ScheduleResponse result) {
					if (isLoading) {
						RefreshHeaderHelper.removeRefreshHeader(loadingView, loadingFooter);
					}
					// Success needs code 0, a null or empty message and at least one entry in
					// data.data; anything else takes the failure branch.
					if (result.code == 0 && (result.message == null || "".equals(result.message)) && result.data.data.size() != 0) {
						if (visibleToUser) {
							// An answer for a date no longer selected is dropped and the selected
							// date is loaded; one arriving while hidden is dropped and only the
							// refresh header closes.
							if (TimeFormatter.isSameDay(result.data.date, activity.getResultKeyword())) {
								// When tab 1 is marked for refresh and tabs are pending, both
								// markers are cleared, because fresh data has now arrived.
								if (TabStateStore.needsRefresh(1) && TabStateStore.hasPendingTabs())  {
								    TabStateStore.setPendingTabs(false);
								    TabStateStore.setState(1, 1);
								}
								OperationDataManager.getInstance().setScheduleMessage(result.data);
								// For message 4 the in-flight flag is cleared here; for message 1
								// the handler clears it after binding.
								if (isListFresh) {
									handler.sendEmptyMessage(1);
								} else {
									handler.sendEmptyMessage(4);
									requestInFlight = false;
								}
							} else {
								listView.onRefreshComplete();
                                requestInFlight = false;
								// A new load starts only if the keyword string changed since the
								// request. If the keyword did not change but isSameDay still
								// fails, the refresh simply ends.
								if (!requestedTime.equals(activity.getResultKeyword())) {
									loadSchedule(requestedDebug, activity.getResultKeyword(), isLoading, isListFresh);
								}
							}
						} else {
							listView.onRefreshComplete();
                            requestInFlight = false;
						}
					} else {
							// On failure the empty view shows the server message, and the handler
							// still runs, so the list is bound or refilled from whatever is
							// stored.
							listView.onRefreshComplete();
							listView.setEmptyView(noneView);
							noneView.showMessage(result.message);
							requestInFlight = false;
						if (isListFresh) {
							handler.sendEmptyMessage(1);
						} else {
							handler.sendEmptyMessage(4);
							requestInFlight = false;
						}
						// As on success, a date that changed during loading starts a new load, but
						// here only while the fragment is visible.
						if (visibleToUser && !requestedTime.equals(activity.getResultKeyword())) {
							loadSchedule(requestedDebug, activity.getResultKeyword(), isLoading, isListFresh);
						}
					}
					
				}
					
				@Override
				protected void showLoadingViewType(int taskSeq) {
					// Resets the headers, the in-flight flag and the empty view only for the
					// latest request.
					if (requestSeq == taskSeq) {
					    if (isLoading) {
						    RefreshHeaderHelper.removeRefreshHeader(loadingView, loadingFooter);
					    }
					    requestInFlight = false;
					    listView.onRefreshComplete();
					    listView.setEmptyView(null);
					}
				}
			}.executeTask(true);
		}
	}
	
    /**
     * 刷新视图,根据时间
     */
    private void updateAdapter() {
    	// Does nothing while hidden. When visible, the list is shown even if there are no stored
    	// schedules for the date, and the adapter then keeps its earlier content.
    	if (visibleToUser) {
            String time = activity.getResultKeyword();
            if (OperationDataManager.getInstance().getSchedulesByDate(time).size() != 0) {
            	if (adapter != null) {
                    adapter.updateSchedules(OperationDataManager.getInstance().getSchedulesByDate(time),true,time);
                    adapter.notifyDataSetChanged();
				}
			}
			listView.getRefreshableView().setVisibility(View.VISIBLE);
    	}	
    }
    
    /**
     * 刷新数据并展开全部分组
     */
    private void reloadAndExpand() {
    	// Without a bound adapter there is nothing to refill, so the call is skipped.
    	if (adapter!=null) {
    		System.out.println("-----change--------");
    		updateAdapter();
    		if (adapter!=null) {
    			for (int i = 0; i < adapter.getGroupCount(); i++) {
    				listView.getRefreshableView().expandGroup(i);
    			}
    		}
		}
    }
    
	@Override
	public void onStop() {
		if (adapter != null) {
			adapter.stopRefresh();
		}
		super.onStop();
	}

	@Override
	public void onDestroy() {
		if (adapter != null) {
			adapter.clearData();
		}
		super.onDestroy();
	}

    private class ScheduleReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The three extras are checked separately, so one broadcast can reload, jump and
			// refill all at once.
			boolean isRefresh = intent.getBooleanExtra("isrefresh", false);
			// A broadcast reload uses no header and isListFresh false, so it ends in message 4.
			// Clearing pendingRefresh keeps a later message 1 from showing the league filter
			// unless a user load sets it again.
			if (isRefresh && visibleToUser && !requestInFlight) {
				pendingRefresh = false;
				loadSchedule(false, activity.getResultKeyword(), false, false);
			}
			boolean isDoubleClick = intent.getBooleanExtra("doubleClick", false);
			if (isDoubleClick && visibleToUser) {
			    // Jumps to the first group only when the list has child views laid out.
			    if (listView.getRefreshableView().getChildCount() > 0) {
					listView.getRefreshableView().setSelectedGroup(0);
				}
			}
			boolean change = intent.getBooleanExtra("change", false);
			if (change && visibleToUser) {
				reloadAndExpand();
			}
			
		}
    	
    }
}
