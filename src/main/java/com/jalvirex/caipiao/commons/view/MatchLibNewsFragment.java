/*
 * Shows the news list for one match tab, fetched through MatchNewsTask with the activity's request
 * id. A load starts when the fragment becomes visible after its activity is ready, on resume when
 * nothing is loaded yet or when TabStateStore marks tab 12 for refresh, and when a pull on
 * MyPullToRefreshView completes. A successful answer is kept in matchInfo and passed to a handler.
 * Its message 1 fills the adapter if visible, sets dataLoaded and tells the activity to load its
 * current tab; message 2, sent on an error code, does only the activity part. onStop records page
 * 12 as stopped when the app is leaving the foreground, and onResume reads that back.
 */
package com.jalvirex.caipiao.commons.view;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.jalvirex.caipiao.MyPullToRefreshView;
import com.jalvirex.caipiao.R;
import com.jalvirex.caipiao.adapter.SquareAdapter;
import com.jalvirex.caipiao.commons.util.RefreshHeaderHelper;
import com.jalvirex.caipiao.commons.util.TabStateStore;
import com.jalvirex.caipiao.commons.util.TimeFormatter;
import com.jalvirex.caipiao.response.MatchInformationResponse;
import com.jalvirex.caipiao.task.MatchNewsTask;
import com.jalvirex.caipiao.ui.MatchDetailLibFragmentActivity;

public class MatchLibNewsFragment extends Fragment implements MyPullToRefreshView.RefreshListener {

	private View rootView;

	private MatchDetailLibFragmentActivity activity;

	private ListView listView;

	private SquareAdapter newsAdapter;

	private MyNoneDataView noneView;

	private MyPullToRefreshView refreshView;

	private MatchInformationResponse.MatchInformation matchInfo;

	private Handler handler;

	private int tabIndex;

	private LinearLayout loadingView;

	private View loadingFooter;

	/**
	 * Becomes true only after a successful answer reaches the handler, and is never reset here.
	 */
	private boolean dataLoaded = false;

	private boolean activityReady = false;

	private boolean visibleToUser = false;
	
	/**
	 * Marks that showNews has already run or been posted for the current data.
	 */
	private boolean delayedRunPosted = false;

	/**
	 * The index is stored under "key" and read back into tabIndex in onCreateView, where onResume
	 * compares it with the activity's currentPage.
	 */
	public static final Fragment newInstance(int index) {
		Fragment f = new MatchLibNewsFragment();
		// Supply index input as an argument.
		Bundle args = new Bundle();
		args.putInt("key", index);
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.match_detail_view1, container,
				false);
		// Views are bound here, before onActivityCreated, which uses listView and refreshView.
		bindViews();
		tabIndex = getArguments().getInt("key");
		return rootView;
	}
	
	@Override
	public void onDestroyView() {
		if (newsAdapter != null) {
			newsAdapter.clearItems();
		}
		super.onDestroyView();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		activity = (MatchDetailLibFragmentActivity) getActivity();
		newsAdapter = new SquareAdapter(activity);
		listView.setAdapter(newsAdapter);
		// On a recreated view the fragment may already hold data, so the new adapter is filled at
		// once.
		if (dataLoaded) {
			showNews();
		}
		// Set false on creation; both handler messages set it true once any answer has arrived.
		activity.fetchDataFlag = false;
		activityReady = true;
		if (visibleToUser && refreshView.getRefreshState() == 2) {
			loadingFooter = RefreshHeaderHelper.attachRefreshHeader(activity,
					loadingView);
		}
	}
	
	@Override
	public void onResume() {
		// If the fragment is visible and has no data, it loads at once. Otherwise a refresh check
		// runs if page 12 was last stopped or this tab is the activity's current page, and
		// refreshIfNeeded reloads only when tab 12 is pending.
		if (visibleToUser && !dataLoaded) {
			loadInformation(false, activity.getRequestId());
		} else if (TabStateStore.getStoppedPage() == 12) {
			refreshIfNeeded();
		} else if (activity.currentPage == tabIndex && TabStateStore.getStoppedPage() != 12) {
			refreshIfNeeded();
		}

		super.onResume();
	}

	private void refreshIfNeeded() {
		// Reloads only when tab 12 is pending and isLib() returns false; the marker is
		// cleared before loading.
		if (TabStateStore.needsRefresh(12)) {
			if (!activity.isLib()) {
				TabStateStore.setPendingTabs(false);
				TabStateStore.setState(12, 1);
				loadInformation(false, activity.getRequestId());
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		// Only stops while the app is leaving the foreground are recorded, so onResume sees 12
		// from getStoppedPage after such a stop.
		if (!activity.isAppForeground()) {
			TabStateStore.markStopped(12);
		}
		super.onStop();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// visibleToUser is updated only after this branch, so any code run inside the branch still
		// sees the old value.
		if (isVisibleToUser) {
			if (dataLoaded) {
				refreshIfNeeded();
				// dataLoaded is set only in the handler, so handler is non-null here. The 1 ms
				// delayed showNews is posted once per new data; later showings only remove the header.
				if (!delayedRunPosted) {
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							showNews();
							RefreshHeaderHelper.removeRefreshHeader(loadingView,
									loadingFooter);
						}
					}, 1);
					delayedRunPosted = true;
				} else {
					RefreshHeaderHelper.removeRefreshHeader(loadingView, loadingFooter);
				}
			} else {
				// Before onActivityCreated the activity is not ready, so a showing then loads
				// nothing; the visible-and-not-loaded check in onResume starts the load instead.
				if (activityReady) {
					if (refreshView.getRefreshState() == 2) {
						loadingFooter = RefreshHeaderHelper.attachRefreshHeader(activity,
								loadingView);
					}
					loadInformation(false, activity.getRequestId());
				}
			}
			visibleToUser = true;
		} else {
			// 不可见
			visibleToUser = false;
		}
	}

	private void bindViews() {
		refreshView = (MyPullToRefreshView) rootView
				.findViewById(R.id.home_schedule_listview_refreshview1);
		listView = (ListView) rootView
				.findViewById(R.id.match_detail_class1_content);
		refreshView.setListener(this);
		noneView = (MyNoneDataView) rootView.findViewById(R.id.none_view);
		loadingView = (LinearLayout) rootView.findViewById(R.id.loading);
	}

	@SuppressLint("HandlerLeak")
	private Handler getHandler() {
		// Each call makes a new Handler and stores it in the field, so the field holds the one
		// made for the latest answer; the delayed post in setUserVisibleHint uses that field.
		handler = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					// Cleared first, so a hidden tab posts showNews on its next showing. When
					// showNews runs here it is set again, and that next showing only removes the
					// header.
					delayedRunPosted = false;
					if (visibleToUser) {
						showNews();
						delayedRunPosted = true;
					} else if (refreshView.getRefreshState() == 2) {
						loadingFooter = RefreshHeaderHelper.attachRefreshHeader(activity,
								loadingView);
					}

					// An error answer (message 2) leaves dataLoaded false, so the next visible
					// resume tries again.
					dataLoaded = true;
					activity.fetchDataFlag = true;
					activity.loadCurrentTab();
					refreshView.resetHeader();
					break;
				case 2:
					activity.fetchDataFlag = true;
					activity.loadCurrentTab();
					refreshView.resetHeader();
					break;
				default:
					break;
				}
			}
		};
		return handler;
	}

	/**
	 * There is no in-flight check, so a pull, a resume and a showing can each start their own
	 * request.
	 */
	private void loadInformation(boolean debug, String requestId) {
		// Only a null or empty requestId makes this a no-op.
		if (requestId != null && !"".equals(requestId)) {
			// isLib() is called on every load and its result passed to the task.
			new MatchNewsTask(activity, debug, requestId, activity.isLib()) {
				@Override
				protected void onSuccess(MatchInformationResponse result) {
					if (visibleToUser) {
						RefreshHeaderHelper.removeRefreshHeader(loadingView, loadingFooter);
					}

					// Code 0 counts as success whatever the message. The empty view is hidden and
					// matchInfo replaced before the handler runs.
					if (result.code == 0) {
						noneView.setVisibility(View.GONE);
						matchInfo = result.data;
						Message msg = getHandler().obtainMessage();
						msg.what = 1;
						getHandler().sendMessage(msg);
					} else {
						noneView.setVisibility(View.VISIBLE);
						noneView.showMessage(result.message);
						Message msg = getHandler().obtainMessage();
						msg.what = 2;
						getHandler().sendMessage(msg);
					}
				};

				@Override
				protected void onDone(MatchInformationResponse result) {
					super.onDone(result);
					// Unlike in onSuccess, the header is removed here whether or not the fragment
					// is visible.
					RefreshHeaderHelper.removeRefreshHeader(loadingView, loadingFooter);
					activity.dismissProgress();
					refreshView.completeRefresh(TimeFormatter.now());
					refreshView.resetHeader();
				};
			}.execute();
		}
	}

	private void showNews() {
		// matchInfo is set before any caller gets here, either through the handler or when
		// dataLoaded is true. Empty news leaves the adapter as it was but still removes the
		// header.
		if (activity.getMatch() != null && matchInfo.news.size() != 0) {

			newsAdapter.setItems(matchInfo.news, isFirstPage);
			newsAdapter.notifyDataSetChanged();
		} 
		RefreshHeaderHelper.removeRefreshHeader(loadingView, loadingFooter);
	}

	/**
	 * Never changed in this class, so setItems always receives true.
	 */
	private boolean isFirstPage = true;

	@Override
	public void onRefreshComplete(MyPullToRefreshView view) {
		loadInformation(false, activity.getRequestId());
	}

	@Override
	public void onRefresh(MyPullToRefreshView view) {
		RefreshHeaderHelper.removeRefreshHeader(loadingView, loadingFooter);
	}

	@Override
	public void onLoadMore(MyPullToRefreshView view) {
	}

	@Override
	public void onPullDown(MyPullToRefreshView view) {
	}

	@Override
	public void onPullUp(MyPullToRefreshView view) {
	}

}
