/*
 * Shows a match's three odds lists inside the host MatchDetailFragmentActivity: requestOdds runs a
 * MatchOddTask, and on success stores response.data in odd and sends message 1 to a Handler. That
 * message posts refreshTask, which shows or hides each section head, fills the three OddsAdapters
 * and marks the data loaded on the fragment and the activity. The flags visibleToUser,
 * activityCreated, dataLoaded and initialPosted decide whether showing the tab, onResume or
 * onActivityCreated requests new data or only fills the lists from odd. Views are bound in
 * onCreateView, and the list views and adapters are built in onActivityCreated, which must happen
 * before any list is filled. TabStateStore page 16 records a stop while the app is in the
 * background so the next resume can reload.
 */
package com.jalvirex.caipiao.commons.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.jalvirex.caipiao.MyLayout;
import com.jalvirex.caipiao.MyPullToRefreshView;
import com.jalvirex.caipiao.NoScrollListview;
import com.jalvirex.caipiao.R;
import com.jalvirex.caipiao.adapter.OddsAdapter;
import com.jalvirex.caipiao.commons.dialog.PromptDialog;
import com.jalvirex.caipiao.commons.util.RefreshHeaderHelper;
import com.jalvirex.caipiao.commons.util.ScreenUtil;
import com.jalvirex.caipiao.commons.util.TabStateStore;
import com.jalvirex.caipiao.commons.util.TimeFormatter;
import com.jalvirex.caipiao.core.UserSession;
import com.jalvirex.caipiao.response.MatchOddResponse;
import com.jalvirex.caipiao.task.MatchOddTask;
import com.jalvirex.caipiao.ui.MatchDetailFragmentActivity;
import com.jalvirex.caipiao.ui.OddSetActivity;

public class MatchOddFragment extends Fragment implements MyPullToRefreshView.RefreshListener, OddsAdapter.OnOddClickListener, TopScrollView.ScrollListener {

	private MatchDetailFragmentActivity activity;

	/**
	 * Data of the last successful response; null until then. A non-zero response code leaves it
	 * unchanged.
	 */
	private MatchOddResponse.Odd odd;

	private OddsAdapter euroAdapter;

	private OddsAdapter aisaAdapter;

	private OddsAdapter overUnderAdapter;

	private View rootView;

	private TopScrollView scrollView;

	private MyPullToRefreshView refreshView;

	private NoScrollListview euroListView;

	private NoScrollListview aisaListView;

	private NoScrollListview overUnderListView;

	private LinearLayout euroSetLayout;

	private LinearLayout aisaSetLayout;

	private LinearLayout overUnderSetLayout;

	private MyLayout euroHead;

	private MyLayout aisaHead;

	private MyLayout overUnderHead;

	private LinearLayout euroLine;

	private LinearLayout aisaLine;

	private LinearLayout overUnderLine;

	private LinearLayout loadingLayout;

	private View loadingView;

	private MyNoneDataView noneDataView;

	/**
	 * Set by refreshTask and cleared in onDestroyView. When the tab is shown, this decides whether
	 * it only fills the lists or requests data first.
	 */
	private boolean dataLoaded = false;

	/**
	 * Stops a second request while one is in flight. onSuccess and showLoadingView clear it.
	 */
	private boolean requesting = false;

	/**
	 * Set at the end of onActivityCreated, so setUserVisibleHint requests data only once the
	 * adapters exist.
	 */
	private boolean activityCreated = false;

	private boolean visibleToUser = false;

	/**
	 * Tells whether the lists were already filled from the current odd, so showing the tab again
	 * does not refill them.
	 */
	private boolean initialPosted = false;

	/**
	 * Assigned by createHandler, which first runs when a response arrives. setUserVisibleHint
	 * posts through it only after dataLoaded is true.
	 */
	private Handler handler;

	/**
	 * Runs on the handler after a successful response. It fills the lists only if the tab is
	 * visible, but always marks the data loaded and refreshes the activity's current tab.
	 */
	private Runnable refreshTask = new Runnable() {

		@Override
		public void run() {
			// When hidden, the lists are not filled here. initialPosted is cleared, so
			// setUserVisibleHint fills them the next time the tab is shown.
			if (visibleToUser) {
				updateHeadVisibility();
				
				// Attaches the loading header only when none is attached and the refresh view
				// reports state 2.
				if (loadingView == null && refreshView.getRefreshState() == 2) {
					loadingView = RefreshHeaderHelper.attachRefreshHeader(activity, loadingLayout);
				}
				refreshOddLists();
				RefreshHeaderHelper.removeRefreshHeader(loadingLayout, loadingView);
				initialPosted = true;
			} else {
				initialPosted = false;
				if (refreshView.getRefreshState() == 2) {
					loadingView = RefreshHeaderHelper.attachRefreshHeader(activity, loadingLayout);
				}
			}
			
			dataLoaded = true;
			activity.oddsLoaded = true;
			activity.refreshCurrentTab();

			// The dialog is built every time but shown only while UserSession.isOddPrompt()
			// returns false.
			PromptDialog promptDialog = new PromptDialog(activity, 3);
			if (!UserSession.isOddPrompt()) {
				promptDialog.show();
			}

			// Group index is screen height minus the activity's content height, for example 1920 -
			// 1600 = 320, and the same value goes to all three adapters.
			euroAdapter.setGroupIndex((ScreenUtil.getScreenHeight(activity) - activity.getContentHeight()));
			aisaAdapter.setGroupIndex((ScreenUtil.getScreenHeight(activity) - activity.getContentHeight()));
			overUnderAdapter.setGroupIndex((ScreenUtil.getScreenHeight(activity) - activity.getContentHeight()));
		}
	};

	/**
	 * Read from the "key" argument. onResume compares it with activity.currentPage.
	 */
	private int tabIndex;

	/**
	 * Records the new fragment in the static instance, replacing any earlier one.
	 */
	public static final Fragment newInstance(int tabIndex) {
		MatchOddFragment fragment = new MatchOddFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("key", tabIndex);
		fragment.setArguments(bundle);
		instance = fragment;
		return fragment;
	}

	private static MatchOddFragment instance;

	/**
	 * When an instance exists, the tabIndex passed here is ignored and the existing fragment keeps
	 * its own argument.
	 */
	public static MatchOddFragment getInstance(int tabIndex) {
		if (instance == null) {
			instance = (MatchOddFragment) newInstance(tabIndex);
		}
		return instance;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without attaching to the container. bindViews must run here because
		// initOddViews later adds content to the heads it finds.
		rootView = inflater.inflate(R.layout.match_detail_view4, container, false);
		bindViews();
		tabIndex = getArguments().getInt("key");
		return rootView;
	}

	@Override
	public void onDestroyView() {
		// The adapters are null if the view is destroyed before onActivityCreated ran.
		if (euroAdapter != null) {
			euroAdapter.clear();
		}
		if (aisaAdapter != null) {
			aisaAdapter.clear();
		}
		if (overUnderAdapter != null) {
			overUnderAdapter.clear();
		}
		// Clears the static instance and the load flags, so a recreated view requests and fills
		// again.
		instance = null;
		dataLoaded = false;
		initialPosted = false;
		activityCreated = false;
		super.onDestroyView();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The host must be a MatchDetailFragmentActivity, or this cast throws.
		activity = (MatchDetailFragmentActivity) getActivity();
		initOddViews();
		// Stays false until refreshTask or message 2 sets it.
		activity.oddsLoaded = false;
		activityCreated = true;
		if (visibleToUser) {
			if (refreshView.getRefreshState() == 2) {
				loadingView = RefreshHeaderHelper.attachRefreshHeader(activity, loadingLayout);
			}
		}
	}

	@Override
	public void onResume() {
		// Three cases: visible without data requests at once; a stop recorded for page 16 tries a
		// refresh; otherwise only the activity's current tab tries one.
		if (visibleToUser && !dataLoaded) {
			requestOdds(false, activity.getRequestId(), false);
		} else if(TabStateStore.getStoppedPage() == 16){
			refreshOnResume();
		}else {
			if (activity.currentPage == tabIndex && TabStateStore.getStoppedPage() != 16) {
				refreshOnResume();
			}
		}
		
		super.onResume();
	}

	private void refreshOnResume() {
		if (TabStateStore.needsRefresh(16)) {
			// Reloads only when isLib returns false. The pending flag and state are
			// reset first, so the refresh is consumed once.
			if (!activity.isLib()) {
				TabStateStore.setPendingTabs(false);
				TabStateStore.setState(16, 1);
				requestOdds(false, activity.getRequestId(), false);
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onStop() {
		// Page 16 is recorded as stopped only when the activity reports the app is not in the
		// foreground.
		if (!activity.isAppForeground()) {
			TabStateStore.markStopped(16);
		}
		super.onStop();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			if (dataLoaded) {
				refreshOnResume();
				if (!initialPosted) {
					
					// Fills the lists one step later, not inside the visibility callback.
					// initialPosted is set at once, so another show before new data does not fill again.
					handler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							updateHeadVisibility();
							if (loadingView == null && refreshView.getRefreshState() == 2) {
								loadingView = RefreshHeaderHelper.attachRefreshHeader(activity, loadingLayout);
							}
							refreshOddLists();
						}
					}, 1);
					initialPosted = true;
				} else {
					RefreshHeaderHelper.removeRefreshHeader(loadingLayout, loadingView);
				}
			} else if (activityCreated) {
				if (refreshView.getRefreshState() == 2) {
					loadingView = RefreshHeaderHelper.attachRefreshHeader(activity, loadingLayout);
				}
				requestOdds(false, activity.getRequestId(), false);
			}
			visibleToUser = true;
		} else {
			visibleToUser = false;
		}
	}

	/**
	 * Looks up the head, divider, scroll, refresh, loading and empty-state views, and registers
	 * this fragment as the scroll and refresh listener.
	 */
	private void bindViews() {
		euroLine = (LinearLayout) rootView.findViewById(R.id.line_41);
		aisaLine = (LinearLayout) rootView.findViewById(R.id.line_42);
		overUnderLine = (LinearLayout) rootView.findViewById(R.id.line_43);

		refreshView = (MyPullToRefreshView) rootView.findViewById(R.id.home_schedule_listview_refreshview2);

		euroHead = (MyLayout) rootView.findViewById(R.id.match_detail_class4_head1);
		aisaHead = (MyLayout) rootView.findViewById(R.id.match_detail_class4_head2);
		overUnderHead = (MyLayout) rootView.findViewById(R.id.match_detail_class4_head3);

		scrollView = (TopScrollView) rootView.findViewById(R.id.match_detail_scroll);
		scrollView.setScrollListener(this);
		refreshView.setListener(this);

		loadingLayout = (LinearLayout) rootView.findViewById(R.id.loading);

		noneDataView = (MyNoneDataView) rootView.findViewById(R.id.none_view);
	}

	/**
	 * Fills all three lists from odd, then drops the loading header.
	 */
	private void refreshOddLists() {
		refreshEuroList();
		refreshAisaList();
		refreshOverUnderList();
		RefreshHeaderHelper.removeRefreshHeader(loadingLayout, loadingView);
	}

	private void refreshEuroList() {
		// Skipped when there is no match or the list is empty, and the adapter keeps its previous
		// rows. Only the first list has showAll set to true.
		if (activity.getMatch() != null && odd.euro.size() != 0) {
			euroAdapter.setShowAll(true);
			euroAdapter.setGroupIndex((ScreenUtil.getScreenHeight(activity) - activity.getContentHeight()));
			euroAdapter.loadOdds(odd, odd.euro, activity.getMatch().mid);
			euroAdapter.notifyDataSetChanged();
		}
	}

	private void refreshAisaList() {
		if (activity.getMatch() != null && odd.aisa.size() != 0) {
			aisaAdapter.setShowAll(false);
			aisaAdapter.setGroupIndex((ScreenUtil.getScreenHeight(activity) - activity.getContentHeight()));
			aisaAdapter.loadOdds(odd, odd.aisa, activity.getMatch().mid);
			aisaAdapter.notifyDataSetChanged();
		}
	}

	private void refreshOverUnderList() {
		if (activity.getMatch() != null && odd.over_under.size() != 0) {
			overUnderAdapter.setShowAll(false);
			overUnderAdapter.setGroupIndex((ScreenUtil.getScreenHeight(activity) - activity.getContentHeight()));
			overUnderAdapter.loadOdds(odd, odd.over_under, activity.getMatch().mid);
			overUnderAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * The adapter types 1, 2 and 3 match the "type" extra of each settings screen and the arg1
	 * values that message 3 handles.
	 */
	private void initEuroAdapter() {
		euroAdapter = new OddsAdapter(activity, 1, activity.isLib(), this);
		euroListView.setAdapter(euroAdapter);
	}

	private void initAisaAdapter() {
		aisaAdapter = new OddsAdapter(activity, 2, activity.isLib(), this);
		aisaListView.setAdapter(aisaAdapter);
	}

	private void initOverUnderAdapter() {
		overUnderAdapter = new OddsAdapter(activity, 3, activity.isLib(), this);
		overUnderListView.setAdapter(overUnderAdapter);
	}

	/**
	 * Each section layout is inflated without a parent and added into its head. Each settings row
	 * starts OddSetActivity from the activity with request code 100, so the result goes to the
	 * activity and not to this fragment.
	 */
	private void initOddViews() {
		View euroOddLayout = LayoutInflater.from(activity).inflate(R.layout.match_detail_odd1, null, false);
		euroListView = (NoScrollListview) euroOddLayout.findViewById(R.id.match_detail_odd1_lv1);
		euroSetLayout = (LinearLayout) euroOddLayout.findViewById(R.id.match_detail_odd1_set);
		euroHead.addContent(euroOddLayout);

		euroSetLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(activity, OddSetActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("title", "欧赔公司");
				bundle.putInt("type", 1);
				intent.putExtras(bundle);
				activity.startActivityForResult(intent, 100);
			}
		});
		initEuroAdapter();

		View aisaOddLayout = LayoutInflater.from(activity).inflate(R.layout.match_detail_odd2, null, false);
		aisaListView = (NoScrollListview) aisaOddLayout.findViewById(R.id.match_detail_odd2_lv1);
		aisaSetLayout = (LinearLayout) aisaOddLayout.findViewById(R.id.match_detail_odd2_set);
		aisaHead.addContent(aisaOddLayout);
		aisaHead.setHeaderColor(R.color.ll_blue);

		aisaSetLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(activity, OddSetActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("title", "亚赔公司");
				bundle.putInt("type", 2);
				intent.putExtras(bundle);
				activity.startActivityForResult(intent, 100);
			}
		});
		initAisaAdapter();

		View overUnderLayout = LayoutInflater.from(activity).inflate(R.layout.match_detail_odd3, null, false);
		overUnderListView = (NoScrollListview) overUnderLayout.findViewById(R.id.match_detail_odd3_lv1);
		overUnderSetLayout = (LinearLayout) overUnderLayout.findViewById(R.id.match_detail_odd3_set);
		overUnderHead.addContent(overUnderLayout);
		overUnderHead.setHeaderColor(R.color.deep_blue);

		overUnderSetLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(activity, OddSetActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("title", "大小球公司");
				bundle.putInt("type", 3);
				intent.putExtras(bundle);
				activity.startActivityForResult(intent, 100);
			}
		});
		initOverUnderAdapter();
	}

	/**
	 * Hides a head together with its divider line when its list is empty. odd must be non-null
	 * here.
	 */
	private void updateHeadVisibility() {
		MatchOddResponse.Odd odd = this.odd;
		if (odd.getEuro().size() != 0) {
			euroHead.setTitle("欧赔");
			euroHead.setVisibility(View.VISIBLE);
			euroLine.setVisibility(View.VISIBLE);
		} else {
			euroLine.setVisibility(View.GONE);
			euroHead.setVisibility(View.GONE);
		}

		if (odd.getAisa().size() != 0) {
			aisaLine.setVisibility(View.VISIBLE);
			aisaHead.setTitle("亚赔");
			aisaHead.setVisibility(View.VISIBLE);
		} else {
			aisaLine.setVisibility(View.GONE);
			aisaHead.setVisibility(View.GONE);
		}

		if (odd.getOver_under().size() != 0) {
			overUnderLine.setVisibility(View.VISIBLE);
			overUnderHead.setTitle("大小球");
			overUnderHead.setVisibility(View.VISIBLE);
		} else {
			overUnderLine.setVisibility(View.GONE);
			overUnderHead.setVisibility(View.GONE);
		}
	}

	/**
	 * Each call builds a new Handler and stores it in the handler field. Message 1 fills the lists
	 * through refreshTask, message 2 only marks loading finished, and message 3 refreshes the one
	 * list picked by arg1.
	 */
	@SuppressLint("HandlerLeak")
	public Handler createHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					handler.postDelayed(refreshTask, 0);
					refreshView.resetHeader();
					// msg.obj must hold a Boolean, as requestOdds sends with message 1.
					setHeadsEnabled(((Boolean)msg.obj).booleanValue());
					break;
				case 2:
					activity.oddsLoaded = true;
					activity.refreshCurrentTab();
					refreshView.resetHeader();
					break;
				case 3:
					if (msg.arg1 == 1) {
						refreshEuroList();
					} else if (msg.arg1 == 2) {
						refreshAisaList();
					} else if (msg.arg1 == 3) {
						refreshOverUnderList();
					}
					break;
				default:
					break;
				}
			}
		};
		return handler;
	}

	/**
	 * isActivityDestroyed and the requestId are passed straight to MatchOddTask, and headsEnabled
	 * reaches setHeadsEnabled through message 1.
	 */
	private void requestOdds(boolean isActivityDestroyed, String requestId, final boolean headsEnabled) {
		// A null or empty requestId does nothing, and the requesting flag is left unchanged.
		if (requestId != null && !"".equals(requestId)) {
			if (requesting) {
				return;
			}
			requesting = true;
			new MatchOddTask(activity, isActivityDestroyed, requestId, activity.isLib()) {
				@Override
				protected void onSuccess(MatchOddResponse response) {
					requesting = false;
					if (visibleToUser) {
						RefreshHeaderHelper.removeRefreshHeader(loadingLayout, loadingView);
					}
					// A non-zero code shows the empty-state view with the server message and sends
					// message 2, which finishes loading without filling the lists.
					if (response.code != 0) {
						noneDataView.setVisibility(View.VISIBLE);
						noneDataView.showMessage(response.message);
						Message msg = createHandler().obtainMessage();
						msg.what = 2;
						createHandler().sendMessage(msg);
					} else {
						noneDataView.setVisibility(View.GONE);
						// odd is set before message 1 is sent, so refreshTask reads the new data.
						odd = response.data;
						Message msg = createHandler().obtainMessage();
						msg.what = 1;
						msg.obj = Boolean.valueOf(headsEnabled);
						createHandler().sendMessage(msg);
					}
				};

				@Override
				protected void showLoadingView() {
					requesting = false;
					RefreshHeaderHelper.removeRefreshHeader(loadingLayout, loadingView);
					activity.dismissLoading3();
					refreshView.completeRefresh(TimeFormatter.now());
					refreshView.resetHeader();
				}
			}.executeTask(true);
		}

	}

	/**
	 * Only delegates to the superclass.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * With either value, all three heads end up expanded.
	 */
	private void setHeadsEnabled(boolean headsEnabled) {
		if (headsEnabled) {
			euroHead.setExpanded(true);
			aisaHead.setExpanded(true);
			overUnderHead.setExpanded(true);
		} else {
			euroHead.setExpanded(true);
			aisaHead.setExpanded(true);
			overUnderHead.setExpanded(true);
		}
	}

	@Override
	public void onRefreshComplete(MyPullToRefreshView refreshView) {
		this.requestOdds(false, activity.getRequestId(), true);
	}

	@Override
	public void onRefresh(MyPullToRefreshView refreshView) {
		RefreshHeaderHelper.removeRefreshHeader(loadingLayout, loadingView);
	}

	/**
	 * This fragment does nothing on load more, pull down or pull up.
	 */
	@Override
	public void onLoadMore(MyPullToRefreshView footerView) {

	}

	@Override
	public void onPullDown(MyPullToRefreshView headerView) {

	}

	@Override
	public void onPullUp(MyPullToRefreshView footerView) {

	}

	@Override
	public void onOddClick(String mid, String hname, int gid, int hid, int status, boolean level_point, MatchOddResponse.Odd odd) {
		activity.showOddDetail(mid, hname, gid, hid, status, level_point, odd);
	}
}
