/*
 * Fragment that loads one match's basketball odds and shows them as three collapsible sections,
 * each with its own list adapter (types 1, 2 and 3). Loading is lazy: a request starts from
 * onResume, from a visibility hint once onActivityCreated has built the adapters, or from a
 * pull-to-refresh. Each result comes back through a Handler: case 1 posts renderRunnable, which
 * fills the sections, and case 2 reports an error code. The flags loaded, rendered, userVisible
 * and loading decide whether a visibility change draws cached data, starts a request or does
 * nothing, so lifecycle callbacks and visibility hints can arrive in either order.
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
import android.widget.TextView;

import com.jalvirex.caipiao.MyLayout;
import com.jalvirex.caipiao.MyPullToRefreshView;
import com.jalvirex.caipiao.NoScrollListview;
import com.jalvirex.caipiao.R;
import com.jalvirex.caipiao.adapter.BasketballOddsAdapter;
import com.jalvirex.caipiao.commons.dialog.PromptDialog;
import com.jalvirex.caipiao.commons.util.RefreshHeaderHelper;
import com.jalvirex.caipiao.commons.util.ScreenUtil;
import com.jalvirex.caipiao.commons.util.TabStateStore;
import com.jalvirex.caipiao.commons.util.TimeFormatter;
import com.jalvirex.caipiao.core.UserSession;
import com.jalvirex.caipiao.response.MatchBasketballOddResponse;
import com.jalvirex.caipiao.task.MatchBasketballOddTask;
import com.jalvirex.caipiao.ui.MatchBasketballDetailFragmentActivity;
import com.jalvirex.caipiao.ui.OddBasketballSetActivity;

public class MatchBasketballOddFragment extends Fragment implements
		MyPullToRefreshView.RefreshListener,
		BasketballOddsAdapter.OnBasketballOddClickListener,
		TopScrollView.ScrollListener {

	/**
	 * Overwritten by every newInstance call; getInstance only creates a fragment when this is
	 * null, so it returns the last one made whatever tabIndex it is given.
	 */
	private static MatchBasketballOddFragment instance;

	private MatchBasketballDetailFragmentActivity activity;

	/**
	 * Created in initOddViews with type codes 1, 2 and 3; these codes match the "type" extras sent
	 * to the settings screen and msg.arg1 in handler case 3.
	 */
	private BasketballOddsAdapter euroAdapter;// 欧赔
	private BasketballOddsAdapter asiaAdapter;// 亚赔
	private BasketballOddsAdapter overUnderAdapter;// 大小球

	private MyPullToRefreshView refreshView;

	private TopScrollView scrollView;

	private MyNoneDataView noDataView;

	private NoScrollListview euroListView;
	private NoScrollListview asiaListView;
	private NoScrollListview overUnderListView;

	private LinearLayout euroSetLayout;
	private LinearLayout asiaSetLayout;
	private LinearLayout overUnderSetLayout;

	private LinearLayout euroLayout;
	private LinearLayout asiaLayout;
	private LinearLayout overUnderLayout;
	private LinearLayout loadingLayout;

	private MyLayout euroHead;
	private MyLayout asiaHead;
	private MyLayout overUnderHead;

	/**
	 * Assigned only when a response has code 0; updateHeaders and the update*List methods
	 * dereference it, so they must not run before a successful load.
	 */
	private MatchBasketballOddResponse.BasketballOdd oddData;

	private TextView focusText;

	private Handler handler;

	/**
	 * Read from the "key" argument; onResume compares it with activity.currentPage to tell whether
	 * this tab is the current page.
	 */
	private int tabIndex;

	private View rootView;

	/**
	 * Header view returned by attachRefreshHeader into loadingLayout; stays null until one is
	 * attached, and the null check before attaching keeps a second header from being added.
	 */
	private View loadingView;

	/**
	 * Set by renderRunnable after the first successful load, even when the tab is hidden; cleared
	 * in onDestroyView so a rebuilt view loads again.
	 */
	private boolean loaded = false;
	/**
	 * Gates loading in setUserVisibleHint, which can be called before the adapters exist; they are
	 * built only in onActivityCreated.
	 */
	private boolean activityCreated = false;
	private boolean userVisible = false;
	/**
	 * Stops repeated requests while the visibility hint toggles; handler case 2 and
	 * showLoadingView set it back to false.
	 */
	private boolean loading = false;

	/**
	 * Posted by handler case 1. When the tab is visible it draws all sections and marks them
	 * rendered. When hidden it only attaches the loading header if the pull view is in state 2,
	 * leaving rendered false so the next setUserVisibleHint(true) draws the data. Either way it
	 * then marks the data loaded and hands control back to the activity.
	 */
	private Runnable renderRunnable = new Runnable() {
		@Override
		public void run() {
			// Reset first so a hidden tab goes through the !rendered path the next time it becomes
			// visible.
			MatchBasketballOddFragment.this.rendered = false;
			if (MatchBasketballOddFragment.this.userVisible) {
				// 真正更新数据
				MatchBasketballOddFragment.this.updateHeaders();
				if (MatchBasketballOddFragment.this.loadingView == null
						&& MatchBasketballOddFragment.this.refreshView
								.getRefreshState() == 2) {
					MatchBasketballOddFragment.this.loadingView = RefreshHeaderHelper
							.attachRefreshHeader(MatchBasketballOddFragment.this.activity,
									MatchBasketballOddFragment.this.loadingLayout);
				}
				MatchBasketballOddFragment.this.renderAll();
				RefreshHeaderHelper.removeRefreshHeader(
						MatchBasketballOddFragment.this.loadingLayout,
						MatchBasketballOddFragment.this.loadingView);
				MatchBasketballOddFragment.this.rendered = true;
			} else if (MatchBasketballOddFragment.this.refreshView
					.getRefreshState() == 2) {
				MatchBasketballOddFragment.this.loadingView = RefreshHeaderHelper
						.attachRefreshHeader(MatchBasketballOddFragment.this.activity,
								MatchBasketballOddFragment.this.loadingLayout);
			}
			// The activity is told the odds are ready and asked to load its current tab, whether
			// or not anything was drawn.
			MatchBasketballOddFragment.this.loaded = true;
			MatchBasketballOddFragment.this.activity.oddsLoaded = true;
			MatchBasketballOddFragment.this.activity.loadCurrentTab();
			// A PromptDialog of type 3 is built on every run but shown only to a user who is not
			// logged in.
			PromptDialog promptDialog = new PromptDialog(MatchBasketballOddFragment.this.activity, 3);
			if (!UserSession.isLoggedIn()) {
				promptDialog.show();
			}
			// Each adapter gets screen height minus title height; for a 1920-pixel screen with a
			// 150-pixel title that is 1770.
			MatchBasketballOddFragment.this.euroAdapter
					.setGroupIndex(ScreenUtil.getScreenHeight(MatchBasketballOddFragment.this.activity)
							- MatchBasketballOddFragment.this.activity.getTitleHeight());
			MatchBasketballOddFragment.this.asiaAdapter
					.setGroupIndex(ScreenUtil.getScreenHeight(MatchBasketballOddFragment.this.activity)
							- MatchBasketballOddFragment.this.activity.getTitleHeight());
			MatchBasketballOddFragment.this.overUnderAdapter
					.setGroupIndex(ScreenUtil.getScreenHeight(MatchBasketballOddFragment.this.activity)
							- MatchBasketballOddFragment.this.activity.getTitleHeight());

		}
	};
	/**
	 * True only while the lists hold the current data; setUserVisibleHint reads it to choose
	 * between posting a render and just removing the header.
	 */
	private boolean rendered = false;

	/**
	 * Stores tabIndex in the arguments under "key" and records the new fragment as the static
	 * instance.
	 */
	public static final Fragment newInstance(int tabIndex) {
		MatchBasketballOddFragment frag = new MatchBasketballOddFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("key", tabIndex);
		frag.setArguments(bundle);
		instance = frag;
		return frag;
	}

	public static MatchBasketballOddFragment getInstance(int tabIndex) {
		if (instance == null) {
			instance = (MatchBasketballOddFragment) newInstance(tabIndex);
		}
		return instance;
	}

	/**
	 * Binds views from the inflated layout; getArguments() is expected to hold "key", which holds
	 * when the fragment comes from newInstance.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.match_detail_view4, container,
				false);
		bindViews();
		tabIndex = getArguments().getInt("key");
		return rootView;
	}

	/**
	 * Adapters are null if onActivityCreated never ran, hence the checks. Clearing the flags makes
	 * a recreated view load and render again rather than trust stale state.
	 */
	@Override
	public void onDestroyView() {

		if (euroAdapter != null) {
			euroAdapter.clear();
		}

		if (asiaAdapter != null) {
			asiaAdapter.clear();
		}

		if (overUnderAdapter != null) {
			overUnderAdapter.clear();
		}
		loaded = false;
		rendered = false;
		activityCreated = false;
		super.onDestroyView();
	}

	/**
	 * initOddViews needs the section heads that bindViews found in onCreateView, and it needs the
	 * activity for inflation and for the adapters, so it runs here. oddsLoaded is set false so the
	 * activity waits until this fragment reports back.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		activity = (MatchBasketballDetailFragmentActivity) getActivity();
		initOddViews();
		activity.oddsLoaded = false;
		activityCreated = true;
		if (userVisible
				&& refreshView.getRefreshState() == 2) {
			loadingView = RefreshHeaderHelper.attachRefreshHeader(activity,
					loadingLayout);
		}
	}

	/**
	 * Three cases. A visible tab that has not loaded fetches at once. After a stop that marked
	 * state 16, refreshIfNeeded decides whether to reload. Otherwise a reload is considered only
	 * when this tab is the activity's current page.
	 */
	@Override
	public void onResume() {
		if (userVisible && !loaded) {
			this.loadOdds(false, activity.getRequestId(), false);
		} else if (TabStateStore.getStoppedPage() == 16) {
			refreshIfNeeded();
		} else if (activity.currentPage == tabIndex
				&& TabStateStore.getStoppedPage() != 16) {
			refreshIfNeeded();
		}
		super.onResume();
	}

	/**
	 * Reloads only while state 16 is pending and activity.isLib() returns false. In that
	 * case the pending flag is cleared and state 16 is set to 1 first, so the reload happens once.
	 */
	private void refreshIfNeeded() {
		if (TabStateStore.needsRefresh(16)) {
			if (!activity.isLib()) {
				TabStateStore.setPendingTabs(false);
				TabStateStore.setState(16, 1);
				this.loadOdds(false, activity.getRequestId(), false);
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Marks state 16 stopped only when the app has left the foreground, which onResume's second
	 * branch later checks.
	 */
	@Override
	public void onStop() {
		if (!activity.isAppForeground()) {
			TabStateStore.markStopped(16);
		}
		super.onStop();
	}

	/**
	 * Visible and loaded: refresh if state 16 is pending, then draw cached data once. Visible and
	 * not yet loaded: start the first request, provided the adapters exist and no request is
	 * running. The handler field used here is non-null whenever loaded is true, because loaded is
	 * set only by a runnable that the handler posts.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			if (loaded) {
				refreshIfNeeded();
				if (!rendered) {
					// Posted with a 1 ms delay rather than run inline; rendered is set straight
					// after posting, so a repeated visible hint does not queue a second render.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							// 真正更新数据
							MatchBasketballOddFragment.this.updateHeaders();
							if (MatchBasketballOddFragment.this.loadingView == null
									&& MatchBasketballOddFragment.this.refreshView
											.getRefreshState() == 2) {
								MatchBasketballOddFragment.this.loadingView = RefreshHeaderHelper
										.attachRefreshHeader(
												MatchBasketballOddFragment.this.activity,
												MatchBasketballOddFragment.this.loadingLayout);
							}
							MatchBasketballOddFragment.this.renderAll();
							RefreshHeaderHelper
									.removeRefreshHeader(
											MatchBasketballOddFragment.this.loadingLayout,
											MatchBasketballOddFragment.this.loadingView);
						}
					}, 1);
					rendered = true;
				} else {
					// Data already drawn, so only a leftover loading header needs removing.
					RefreshHeaderHelper.removeRefreshHeader(loadingLayout,
							loadingView);
				}
			} else {
				// The loading flag set here means a hint that toggles quickly starts only one
				// request.
				if (activityCreated && !loading) {
					loading = true;
					if (refreshView.getRefreshState() == 2) {
						loadingView = RefreshHeaderHelper.attachRefreshHeader(
								activity, loadingLayout);
					}
					this.loadOdds(false, activity.getRequestId(), false);
				}
			}
			// userVisible is updated after the branches, so within this call they still see the
			// previous value.
			this.userVisible = true;
		} else {
			this.userVisible = false;
		}
	}

	/**
	 * Must run after rootView is inflated; it also registers this fragment as the scroll and
	 * pull-to-refresh listener.
	 */
	private void bindViews() {
		euroLayout = (LinearLayout) rootView.findViewById(R.id.line_41);
		asiaLayout = (LinearLayout) rootView.findViewById(R.id.line_42);
		overUnderLayout = (LinearLayout) rootView.findViewById(R.id.line_43);
		focusText = (TextView) rootView.findViewById(R.id.focuse);

		refreshView = (MyPullToRefreshView) rootView
				.findViewById(R.id.home_schedule_listview_refreshview2);

		euroHead = (MyLayout) rootView
				.findViewById(R.id.match_detail_class4_head1);
		asiaHead = (MyLayout) rootView
				.findViewById(R.id.match_detail_class4_head2);
		overUnderHead = (MyLayout) rootView
				.findViewById(R.id.match_detail_class4_head3);
		scrollView = (TopScrollView) rootView
				.findViewById(R.id.match_detail_scroll);
		scrollView.setScrollListener(this);
		refreshView.setListener(this);
		loadingLayout = (LinearLayout) rootView.findViewById(R.id.loading);
		noDataView = (MyNoneDataView) rootView.findViewById(R.id.none_view);
	}

	/**
	 * Each update method returns early when the match detail is missing or its list is empty, so a
	 * section with no rows keeps its old adapter content.
	 */
	private void renderAll() {
		this.updateEuroList();
		this.updateAsiaList();
		this.updateOverUnderList();
		RefreshHeaderHelper.removeRefreshHeader(loadingLayout, loadingView);
	}

	/**
	 * The euro list is the only one drawn with setShowAll(true). The list is loaded with the whole
	 * response and the match id from activity.getDetail().
	 */
	private void updateEuroList() {
		if (activity.getDetail() == null || oddData.euro.size() == 0) {
			return;
		}
		euroAdapter.setShowAll(true);
		euroAdapter.setGroupIndex(ScreenUtil.getScreenHeight(activity)
				- activity.getTitleHeight());
		euroAdapter.loadOdds(oddData, oddData.euro, activity.getDetail().id);
		euroAdapter.notifyDataSetChanged();
	}

	private void updateAsiaList() {
		if (activity.getDetail() == null || oddData.asia.size() == 0) {
			return;
		}
		asiaAdapter.setShowAll(false);
		asiaAdapter.setGroupIndex(ScreenUtil.getScreenHeight(activity)
				- activity.getTitleHeight());
		asiaAdapter.loadOdds(oddData, oddData.asia, activity.getDetail().id);
		asiaAdapter.notifyDataSetChanged();
	}

	private void updateOverUnderList() {
		if (activity.getDetail() == null || oddData.over_under.size() == 0) {
			return;
		}
		overUnderAdapter.setShowAll(false);
		overUnderAdapter.setGroupIndex(ScreenUtil.getScreenHeight(activity)
				- activity.getTitleHeight());
		overUnderAdapter.loadOdds(oddData, oddData.over_under, activity.getDetail().id);
		overUnderAdapter.notifyDataSetChanged();
	}

	/**
	 * Each adapter takes the lib flag as it is when created; a later change in activity.isLib()
	 * does not reach adapters already built.
	 */
	private void initEuroAdapter() {
		euroAdapter = new BasketballOddsAdapter(activity, 1,
				activity.isLib(), this);
		euroListView.setAdapter(euroAdapter);
	}

	private void initAsiaAdapter() {
		asiaAdapter = new BasketballOddsAdapter(activity, 2,
				activity.isLib(), this);
		asiaListView.setAdapter(asiaAdapter);
	}

	private void initOverUnderAdapter() {
		overUnderAdapter = new BasketballOddsAdapter(activity, 3,
				activity.isLib(), this);
		overUnderListView.setAdapter(overUnderAdapter);
	}

	/**
	 * Each section's content is inflated without a parent and added to its head view. Its "set"
	 * row opens OddBasketballSetActivity with a title and the matching type code.
	 * startActivityForResult is called on the activity with request code 100, so the result goes
	 * to the activity rather than to this fragment's onActivityResult.
	 */
	private void initOddViews() {
		// 欧赔
		View inflate = LayoutInflater.from(activity).inflate(
				R.layout.match_detail_basketball_odd1, null, false);
		euroListView = (NoScrollListview) inflate
				.findViewById(R.id.match_detail_odd1_lv1);
		euroSetLayout = (LinearLayout) inflate
				.findViewById(R.id.match_detail_odd1_set);
		euroHead.addContent(inflate);
		euroSetLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(activity, OddBasketballSetActivity.class);
				Bundle bundle1 = new Bundle();
				bundle1.putString("title", "欧赔公司");
				bundle1.putInt("type", 1);
				intent.putExtras(bundle1);
				activity.startActivityForResult(intent, 100);
			}
		});
		initEuroAdapter();

		// 亚赔
		View asiaView = LayoutInflater.from(activity).inflate(
				R.layout.match_detail_basketball_odd2, null, false);
		asiaListView = (NoScrollListview) asiaView
				.findViewById(R.id.match_detail_odd2_lv1);
		asiaSetLayout = (LinearLayout) asiaView
				.findViewById(R.id.match_detail_odd2_set);
		asiaHead.addContent(asiaView);
		asiaHead.setHeaderColor(R.color.ll_blue);
		asiaSetLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(activity, OddBasketballSetActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("title", "亚赔公司");
				bundle.putInt("type", 2);
				intent.putExtras(bundle);
				activity.startActivityForResult(intent, 100);
			}
		});
		initAsiaAdapter();

		// 大小球
		View overUnderView = LayoutInflater.from(activity).inflate(
				R.layout.match_detail_basketball_odd3, null, false);
		overUnderListView = (NoScrollListview) overUnderView
				.findViewById(R.id.match_detail_odd3_lv1);
		overUnderSetLayout = (LinearLayout) overUnderView
				.findViewById(R.id.match_detail_odd3_set);
		overUnderHead.addContent(overUnderView);
		overUnderHead.setHeaderColor(R.color.deep_blue);
		overUnderSetLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(activity, OddBasketballSetActivity.class);
				Bundle bundle3 = new Bundle();
				bundle3.putString("title", "大小球公司");
				bundle3.putInt("type", 3);
				intent.putExtras(bundle3);
				activity.startActivityForResult(intent, 100);
			}
		});
		initOverUnderAdapter();

	}

	/**
	 * Shows the title, head and outer layout of a section when its list has rows, and hides the
	 * head and layout when it is empty. For example, an empty asia list hides that whole section.
	 */
	private void updateHeaders() {
		MatchBasketballOddResponse.BasketballOdd oddData = this.oddData;
		if (oddData.getEuro().size() != 0) {
			euroHead.setTitle("欧赔");
			euroHead.setVisibility(View.VISIBLE);
			euroLayout.setVisibility(View.VISIBLE);
		} else {
			euroLayout.setVisibility(View.GONE);
			euroHead.setVisibility(View.GONE);
		}

		if (oddData.asia.size() != 0) {
			asiaLayout.setVisibility(View.VISIBLE);
			asiaHead.setTitle("亚赔");
			asiaHead.setVisibility(View.VISIBLE);
		} else {
			asiaLayout.setVisibility(View.GONE);
			asiaHead.setVisibility(View.GONE);
		}

		if (oddData.getOver_under().size() != 0) {
			overUnderLayout.setVisibility(View.VISIBLE);
			overUnderHead.setTitle("大小球");
			overUnderHead.setVisibility(View.VISIBLE);
		} else {
			overUnderLayout.setVisibility(View.GONE);
			overUnderHead.setVisibility(View.GONE);
		}
	}

	/**
	 * Every call builds a new Handler and stores it in the field. onSuccess calls this twice, once
	 * to obtain a message and once to send it; sendMessage delivers the message to the handler it
	 * is sent through, the second one.
	 */
	@SuppressLint("HandlerLeak")
	public Handler getHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// Success: msg.obj carries the boxed refresh flag from loadOdds. The render is
				// posted rather than run inline, so it happens after the header reset.
				case 1:
					MatchBasketballOddFragment.this.handler.postDelayed(
							MatchBasketballOddFragment.this.renderRunnable, 0);
					MatchBasketballOddFragment.this.refreshView.resetHeader();
					MatchBasketballOddFragment.this
							.setHeadersRefreshing(((Boolean) msg.obj)
									.booleanValue());
					break;
				// Error code from the server: clears loading so a later hint can retry, and lets
				// the activity carry on without odds.
				case 2:
					MatchBasketballOddFragment.this.loading = false;
					MatchBasketballOddFragment.this.activity.oddsLoaded = true;
					MatchBasketballOddFragment.this.activity.loadCurrentTab();
					MatchBasketballOddFragment.this.refreshView.resetHeader();
					break;
				// arg1 picks the list with the adapter type codes: 1 is euro, 2 is asia and 3 is
				// over/under; any other value does nothing.
				case 3: // 更新某个列表
					if (msg.arg1 == 1) {
						MatchBasketballOddFragment.this.updateEuroList();
					} else if (msg.arg1 == 2) {
						MatchBasketballOddFragment.this.updateAsiaList();
					} else if (msg.arg1 == 3) {
						MatchBasketballOddFragment.this.updateOverUnderList();
					}
					break;
				}
			}

		};
		return handler;
	}

	/**
	 * Starts a MatchBasketballOddTask for the given request id. refresh is true only for
	 * pull-to-refresh; it travels in the message to handler case 1. The header is removed only
	 * while visible, so a hidden tab keeps it until it is rendered.
	 */
	private void loadOdds(boolean vip, String requestId, final boolean refresh) {
		new MatchBasketballOddTask(activity, vip, requestId, activity.isLib()) {
			@Override
			protected void onSuccess(MatchBasketballOddResponse mo) {

				if (MatchBasketballOddFragment.this.userVisible) {
					RefreshHeaderHelper.removeRefreshHeader(
							MatchBasketballOddFragment.this.loadingLayout,
							MatchBasketballOddFragment.this.loadingView);
				}
				// A non-zero code shows the server's message in the empty-data view and sends case
				// 2; oddData keeps its previous value.
				if (mo.code != 0) {
					MatchBasketballOddFragment.this.noDataView
							.setVisibility(View.VISIBLE);
					MatchBasketballOddFragment.this.noDataView
							.showMessage(mo.message);
					Message msg = MatchBasketballOddFragment.this.getHandler().obtainMessage();
					msg.what = 2;
					MatchBasketballOddFragment.this.getHandler().sendMessage(msg);
				} else {
					MatchBasketballOddFragment.this.noDataView.setVisibility(View.GONE);
					MatchBasketballOddFragment.this.oddData = mo.data;
					Message msg = MatchBasketballOddFragment.this.getHandler().obtainMessage();
					msg.what = 1;
					msg.obj = refresh;
					MatchBasketballOddFragment.this.getHandler().sendMessage(msg);
				}
			}

			// Runs on an error or without network. This override clears loading, so the tab can
			// load again, and tears down every loading indicator: the in-layout header, the
			// activity's progress and the pull header.
			@Override
			protected void showLoadingView() {
				MatchBasketballOddFragment.this.loading = false;
				RefreshHeaderHelper.removeRefreshHeader(
						MatchBasketballOddFragment.this.loadingLayout,
						MatchBasketballOddFragment.this.loadingView);
				MatchBasketballOddFragment.this.activity.dismissProgress();
				MatchBasketballOddFragment.this.refreshView
						.completeRefresh(TimeFormatter.now());
				MatchBasketballOddFragment.this.refreshView.resetHeader();
			}
		}.execute();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Expands all three section heads; handler case 1 calls this after each successful load.
	 */
	private void setHeadersRefreshing(boolean val) {
		euroHead.setExpanded(true);
		asiaHead.setExpanded(true);
		overUnderHead.setExpanded(true);
	}

	/**
	 * Only removes the in-layout header; the request itself starts from onRefreshComplete.
	 */
	@Override
	public void onRefresh(MyPullToRefreshView view) {
		RefreshHeaderHelper.removeRefreshHeader(loadingLayout, loadingView);
	}

	@Override
	public void onPullDown(MyPullToRefreshView view) {
	}

	@Override
	public void onPullUp(MyPullToRefreshView view) {

	}

	/**
	 * Reloads with refresh set to true, which reaches handler case 1 through msg.obj.
	 */
	@Override
	public void onRefreshComplete(MyPullToRefreshView view) {
		this.loadOdds(false, activity.getRequestId(), true);
	}

	@Override
	public void onLoadMore(MyPullToRefreshView view) {

	}

	/**
	 * Forwards a tapped odd, with its match, company, type, position, status and selection, to the
	 * activity, which shows the detail.
	 */
	@Override
	public void onBasketballOddClick(String match_id, String company_id,
			int odd_type, int which, int status, boolean selected,
			MatchBasketballOddResponse.BasketballOdd odd) {
		activity.updateOddDetail(match_id, company_id, odd_type, which, status,
				selected, odd);
	}
}
