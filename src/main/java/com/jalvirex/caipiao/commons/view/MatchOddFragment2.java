/*
 * Shows three odds tables (European, Asian and over/under) for a match detail screen hosted by
 * MatchDetailLibFragmentActivity. requestOdds runs a MatchOddTask; on success it stores
 * response.data in oddData and sends message 1, whose handler posts refreshRunnable to set head
 * visibility and fill the three OddsAdapters. The flags loaded, activityCreated, visibleToUser and
 * delayedLoaded decide whether a lifecycle or visibility callback requests data, only draws data
 * already loaded, or waits. onStop marks page 16 in TabStateStore as stopped, and refreshIfPending
 * later requests again only when TabStateStore.needsRefresh(16) is true.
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
import com.jalvirex.caipiao.adapter.OddsAdapter;
import com.jalvirex.caipiao.commons.dialog.PromptDialog;
import com.jalvirex.caipiao.commons.util.RefreshHeaderHelper;
import com.jalvirex.caipiao.commons.util.ScreenUtil;
import com.jalvirex.caipiao.commons.util.TabStateStore;
import com.jalvirex.caipiao.commons.util.TimeFormatter;
import com.jalvirex.caipiao.core.UserSession;
import com.jalvirex.caipiao.response.MatchOddResponse;
import com.jalvirex.caipiao.task.MatchOddTask;
import com.jalvirex.caipiao.ui.MatchDetailLibFragmentActivity;
import com.jalvirex.caipiao.ui.OddSetActivity;

public class MatchOddFragment2 extends Fragment implements MyPullToRefreshView.RefreshListener, OddsAdapter.OnOddClickListener, TopScrollView.ScrollListener{
	/**
	 * 父布局
	 */
	private View rootView;
	/**
	 * Shared by newInstance and getInstance. newInstance overwrites it on every call and
	 * onDestroyView sets it to null, so getInstance returns the most recently created fragment or
	 * creates one.
	 */
	private static MatchOddFragment2 instance;
	private MatchDetailLibFragmentActivity activity;
	private Handler handler;
	private OddsAdapter euroAdapter;
	private OddsAdapter asiaAdapter;
	private OddsAdapter overUnderAdapter;
	private TopScrollView scrollView;
	//赔率的listview
	private NoScrollListview euroListView;
	private NoScrollListview asiaListView;
	private NoScrollListview overUnderListView;
	//赔率的设置
	private LinearLayout euroSetLayout;
	private LinearLayout asiaSetLayout;
	private LinearLayout overUnderSetLayout;
	private MyLayout euroHead;
	private MyLayout asiaHead;
	private MyLayout overUnderHead;
	private LinearLayout euroLayout;
	private LinearLayout asiaLayout;
	private LinearLayout overUnderLayout;
	private MatchOddResponse.Odd oddData;
	private MyPullToRefreshView refreshView;
	//是否关注
	private TextView focusText;
	private View loadingView;
	private LinearLayout loadingLayout;
	private MyNoneDataView noDataView;
	/**
	 * Set by refreshRunnable once a successful response has been handled; message 2 (an error
	 * code) leaves it false, so the next visibility or resume requests again.
	 */
	private boolean loaded = false;
	private boolean activityCreated = false;
	private boolean visibleToUser = false;
	/**
	 * True once loaded data has been drawn, or a draw has been posted, while visible; false means
	 * data arrived while hidden and must be drawn at the next setUserVisibleHint(true).
	 */
	private boolean delayedLoaded = false;
	/**
	 * Read from the "key" argument and compared with activity.currentPage in onResume.
	 */
	private int tabIndex;//对应的tab下标
	public final static Fragment newInstance(int index){
		Fragment fragment = new MatchOddFragment2();
		Bundle bundle = new Bundle();
		bundle.putInt("key", index);
		fragment.setArguments(bundle);
		instance = (MatchOddFragment2) fragment;
		return fragment;
	}

	/**
	 * The index is used only when no instance exists yet; otherwise the existing fragment is
	 * returned unchanged.
	 */
	public static MatchOddFragment2 getInstance(int index){
		if(instance == null){
			instance = (MatchOddFragment2) newInstance(index);
		}
		return instance;
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.match_detail_view4, container, false);
		initViews();
		tabIndex = this.getArguments().getInt("key");
		return rootView;
	}
	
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
		// Clearing the static instance and the flags means the next view creation starts unloaded
		// and requests the odds again.
		instance = null;
		loaded = false;
		delayedLoaded = false;
		activityCreated = false;
		super.onDestroyView();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		
		super.onActivityCreated(savedInstanceState);
		// The panels need the activity for inflation and for the adapters, so they are built here
		// rather than in onCreateView, which only finds the views.
		activity = (MatchDetailLibFragmentActivity) getActivity();
		initOddPanels();
		activity.oddsLoaded = false;
		activityCreated = true;
		// When the tab is already visible and the refresh view reports state 2, a refresh header
		// is attached to loadingLayout while data loads.
		if (visibleToUser && refreshView.getRefreshState() == 2) {
			loadingView = RefreshHeaderHelper.attachRefreshHeader(activity, loadingLayout);
		}
	}
	
	
	@Override
	public void onResume() {
		// On a visible resume with no data, the odds are requested. Otherwise refreshIfPending
		// runs when the stopped page is 16, or when this tab is the activity's current page.
		if (visibleToUser && !loaded) {
			requestOdds(false, activity.getRequestId(), false);
		} else {
			// 只有显示状态才能响应刷新
			if (TabStateStore.getStoppedPage() == 16) {
				refreshIfPending();
			} else if (activity.currentPage == tabIndex){
				if (TabStateStore.getStoppedPage() != 16) {
					refreshIfPending();
				}
			}
		}
		super.onResume();
	}
	
	
	/**
	 * 是否需要刷新
	 */
	private void refreshIfPending() {
		// Flags are reset before the request so a repeated resume or tab switch does not fire it
		// twice. Nothing happens whenever activity.isLib() returns true.
		if (TabStateStore.needsRefresh(16) && !activity.isLib()) {
			TabStateStore.setPendingTabs(false);
			TabStateStore.setState(16, 1);
			requestOdds(false, activity.getRequestId(), false);
		}
	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	public void onStop() {
		// The stop is recorded only when activity.isAppForeground() is false.
		if (!activity.isAppForeground()) {
			TabStateStore.markStopped(16);
		} 
		super.onStop();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		
		super.setUserVisibleHint(isVisibleToUser);
		// There are three cases. If visible and loaded, it checks for a pending refresh and draws
		// data that arrived while hidden. If visible and not loaded after onActivityCreated, it
		// requests. If called before onActivityCreated, it only sets the flag, and
		// onActivityCreated and onResume act on it later.
		if (isVisibleToUser) {
			if (loaded) {
				// 刷新
				refreshIfPending();
				if (!delayedLoaded) {
					// handler is non-null here because loaded is set only inside refreshRunnable,
					// which is posted through handler. The 1 ms post defers drawing until the
					// visibility change has returned.
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							updateHeadVisibility();
							if (loadingView == null && refreshView.getRefreshState() == 2) {
								loadingView = RefreshHeaderHelper.attachRefreshHeader(activity, loadingLayout);
							}
							refreshAllOdds();
						}
					}, 1);
					// Set at once, so a second visibility change before the post runs does not
					// queue another draw.
					delayedLoaded = true;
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
	 * Registers this fragment as the scroll listener and the pull-to-refresh listener, so
	 * onPullDown and onRefresh reach it.
	 */
	private void initViews() {
		euroLayout= (LinearLayout) rootView.findViewById(R.id.line_41);
		asiaLayout=(LinearLayout) rootView.findViewById(R.id.line_42);
		overUnderLayout=(LinearLayout) rootView.findViewById(R.id.line_43);
		focusText = (TextView) rootView.findViewById(R.id.focuse);
		refreshView=(MyPullToRefreshView) rootView.findViewById(R.id.home_schedule_listview_refreshview2);
		euroHead=(MyLayout) rootView.findViewById(R.id.match_detail_class4_head1);
		asiaHead=(MyLayout) rootView.findViewById(R.id.match_detail_class4_head2);
		overUnderHead=(MyLayout) rootView.findViewById(R.id.match_detail_class4_head3);
		scrollView=(TopScrollView) rootView.findViewById(R.id.match_detail_scroll);
		scrollView.setScrollListener(this);
		refreshView.setListener(this);
		loadingLayout = (LinearLayout) rootView.findViewById(R.id.loading);
		noDataView = (MyNoneDataView) rootView.findViewById(R.id.none_view);
	}

	/** 刷新所有赔率 */
	private void refreshAllOdds(){
		refreshEuroOdds();
		refreshAsiaOdds();
		refreshOverUnderOdds();
		RefreshHeaderHelper.removeRefreshHeader(loadingLayout, loadingView);
	}
	
	
	/**
	 * 刷新赔率
	 */
	private void refreshEuroOdds() {
		// A table is changed only when the match is known and its list is non-empty. The group
		// index is the screen height minus the title bar height; for example, 1920 − 150 = 1770.
		// Only the European table passes setShowAll(true).
		if(null != activity.getMatch()) {
			if (oddData.euro.size() != 0) {
				euroAdapter.setShowAll(true);
				euroAdapter.setGroupIndex(ScreenUtil.getScreenHeight(activity) - activity.getTitleBarHeight());
				euroAdapter.loadOdds(oddData, oddData.euro, activity.getMatch().mid);
				euroAdapter.notifyDataSetChanged();
			}
		}
	}
	/**
	 * 刷新亚指
	 */
	private void refreshAsiaOdds() {
		if(null != activity.getMatch()) {
			if (oddData.aisa.size() != 0) {
				asiaAdapter.setShowAll(false);
				asiaAdapter.setGroupIndex(ScreenUtil.getScreenHeight(activity) - activity.getTitleBarHeight());
				asiaAdapter.loadOdds(oddData, oddData.aisa, activity.getMatch().mid);
				asiaAdapter.notifyDataSetChanged();
			}
		}
	}
	/**
	 * 刷新大小指
	 */
	private void refreshOverUnderOdds() {
		if(null != activity.getMatch()) {
			if (oddData.over_under.size() != 0) {
				overUnderAdapter.setShowAll(false);
				overUnderAdapter.setGroupIndex(ScreenUtil.getScreenHeight(activity) - activity.getTitleBarHeight());
				overUnderAdapter.loadOdds(oddData, oddData.over_under, activity.getMatch().mid);
				overUnderAdapter.notifyDataSetChanged();
			}
		}
	}

	
	/**
	 * 初始化欧赔数据
	 */
	private void initEuroAdapter() {
		// The codes 1, 2 and 3 select the European, Asian and over/under tables. The same codes
		// are the "type" extra sent to OddSetActivity and the arg1 values that message 3 maps to
		// each refresh method.
		euroAdapter = new OddsAdapter(activity,1,
				activity.isLib(), this);
		euroListView.setAdapter(euroAdapter);
	}
	/**
	 * 初始化亚指数据
	 */
	private void initAsiaAdapter() {
		asiaAdapter = new OddsAdapter(activity, 2, 
				activity.isLib(), this);
		asiaListView.setAdapter(asiaAdapter);
	}
	/**
	 * 初始化大小指数据
	 */
	private void initOverUnderAdapter() {
		overUnderAdapter = new OddsAdapter(activity, 3, 
				activity.isLib(), this);
		overUnderListView.setAdapter(overUnderAdapter);
	}
	
	
	
	/**
	 * Builds each panel the same way: inflate its layout, add it into its MyLayout head, wire its
	 * settings row to open OddSetActivity, and create its adapter. The list views must exist
	 * before the init*Adapter calls.
	 */
	private void initOddPanels() {
		//欧赔
		View euroOdd = LayoutInflater.from(activity).inflate(R.layout.match_detail_odd1, null,false);
		euroListView = (NoScrollListview) euroOdd.findViewById(R.id.match_detail_odd1_lv1);
		euroSetLayout=(LinearLayout) euroOdd.findViewById(R.id.match_detail_odd1_set);
		euroHead.addContent(euroOdd);
		euroSetLayout.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(activity,OddSetActivity.class);
				Bundle bundle=new Bundle();
				bundle.putString("title", "欧赔公司");
				bundle.putInt("type", 1);
				intent.putExtras(bundle);
				// Started on the activity, so request 100's result reaches the activity's
				// onActivityResult, not this fragment's.
				activity.startActivityForResult(intent, 100);
			}
		});
		initEuroAdapter();
		
		
		
		//亚赔
		View asiaOdd = LayoutInflater.from(activity).inflate(R.layout.match_detail_odd2, null,false);
		asiaListView = (NoScrollListview) asiaOdd.findViewById(R.id.match_detail_odd2_lv1);
		asiaSetLayout=(LinearLayout) asiaOdd.findViewById(R.id.match_detail_odd2_set);
		asiaHead.addContent(asiaOdd);
		asiaHead.setHeaderColor(R.color.ll_blue);
		asiaSetLayout.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(activity,OddSetActivity.class);
				Bundle bundle=new Bundle();
				bundle.putString("title", "亚赔公司");
				bundle.putInt("type", 2);
				intent.putExtras(bundle);
				activity.startActivityForResult(intent, 100);
			}
		});
		initAsiaAdapter();
		
		
		
		//大小球
		View overUnderOdd = LayoutInflater.from(activity).inflate(R.layout.match_detail_odd3, null,false);
		overUnderListView = (NoScrollListview) overUnderOdd.findViewById(R.id.match_detail_odd3_lv1);
		overUnderSetLayout=(LinearLayout) overUnderOdd.findViewById(R.id.match_detail_odd3_set);
		overUnderHead.addContent(overUnderOdd);
		overUnderHead.setHeaderColor(R.color.deep_blue);
		overUnderSetLayout.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(activity,OddSetActivity.class);
				Bundle bundle=new Bundle();
				bundle.putString("title", "大小球公司");
				bundle.putInt("type", 3);
				intent.putExtras(bundle);
				activity.startActivityForResult(intent, 100);
			}
		});
		initOverUnderAdapter();
	}

	/** 更新赔率显示情况 */
	private void updateHeadVisibility(){
		MatchOddResponse.Odd odd = oddData;
		if(odd.getEuro().size() != 0){
			euroHead.setTitle("欧赔");
			euroHead.setVisibility(View.VISIBLE);
			//设置赔率下面一条线显示
			euroLayout.setVisibility(View.VISIBLE);
		} else {
			euroLayout.setVisibility(View.GONE);
			euroHead.setVisibility(View.GONE);
		}
		
		if(odd.getAisa().size() != 0){	
			asiaLayout.setVisibility(View.VISIBLE);
			asiaHead.setTitle("亚赔");
			asiaHead.setVisibility(View.VISIBLE);
		} else {
			asiaLayout.setVisibility(View.GONE);
			asiaHead.setVisibility(View.GONE);
		}
		if(odd.getOver_under().size()!= 0){
			overUnderLayout.setVisibility(View.VISIBLE);
			overUnderHead.setTitle("大小球");
			overUnderHead.setVisibility(View.VISIBLE);
		} else {
			overUnderLayout.setVisibility(View.GONE);
			overUnderHead.setVisibility(View.GONE);
		}
	}

	/**
	 * Posted by message 1. When hidden, it only marks the data loaded and not yet drawn, and
	 * setUserVisibleHint draws it later.
	 */
	private Runnable refreshRunnable = new Runnable() {
		
		@Override
		public void run() {
			if (visibleToUser) {
				updateHeadVisibility();
				if (loadingView == null && refreshView.getRefreshState() == 2) {
					loadingView = RefreshHeaderHelper.attachRefreshHeader(activity, loadingLayout);
				}
				refreshAllOdds();
				RefreshHeaderHelper.removeRefreshHeader(loadingLayout, loadingView);
				delayedLoaded = true;
			} else {
				delayedLoaded = false;
				if (refreshView.getRefreshState() == 2) {
					loadingView = RefreshHeaderHelper.attachRefreshHeader(activity, loadingLayout);
				}
			}
			// Set in both branches, so a load is never repeated just because the tab was hidden
			// when the data arrived.
			loaded = true;
			
			activity.oddsLoaded = true;
			// Marks the odds done on the activity before loadCurrentTab, which the error path
			// (message 2) also does.
			activity.loadCurrentTab();
			
			PromptDialog dialog = new PromptDialog(activity, 3);
			// The prompt dialog is shown after every successful load unless
			// UserSession.isOddPrompt() is true.
			if (!UserSession.isOddPrompt()) {
				dialog.show();
			}
			// The group index is refreshed even when hidden, so later draws use the current screen
			// height.
			euroAdapter.setGroupIndex(ScreenUtil.getScreenHeight(activity) - activity.getTitleBarHeight());
			asiaAdapter.setGroupIndex(ScreenUtil.getScreenHeight(activity) - activity.getTitleBarHeight());
			overUnderAdapter.setGroupIndex(ScreenUtil.getScreenHeight(activity) - activity.getTitleBarHeight());
		}
	};
	
	
	
	@SuppressLint("HandlerLeak")
	public Handler ensureHandler() {
		// Each call builds a new Handler on the calling thread's looper and stores it in handler.
		// Later posts, such as the delayed draw in setUserVisibleHint, use whichever Handler was
		// stored last.
		handler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// Message 1 means success: it draws via refreshRunnable, resets the pull header
				// and expands all three heads. Message 2 means an error code: it lets the activity
				// continue without marking this fragment loaded. Message 3 redraws one table
				// chosen by arg1.
				case 1: {
					handler.postDelayed(refreshRunnable, 0);
					refreshView.resetHeader();
					setHeadsLoading((Boolean) msg.obj);
				}
					break;
				case 2: {
					activity.oddsLoaded = true;
					activity.loadCurrentTab();
					refreshView.resetHeader();
				}
					break;
				case 3: {
					if (msg.arg1 == 1) {
						refreshEuroOdds();
					} else if (msg.arg1 == 2) {
						refreshAsiaOdds();
					} else if (msg.arg1 == 3){
						refreshOverUnderOdds();
					}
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
	 *获取赔率信息
	 */
	private void requestOdds(boolean isLoading, String requestId, final boolean isRefresh) {
		// With a null or empty requestId no request is made, so loaded stays false.
		if (requestId != null && !"".equals(requestId)) {
			new MatchOddTask(activity, isLoading, requestId, activity.isLib()) {

				@Override
				protected void onSuccess(MatchOddResponse response) {
					// The header is removed only while visible; a hidden tab keeps it until its
					// data is drawn.
					if (visibleToUser) {
						RefreshHeaderHelper.removeRefreshHeader(loadingLayout, loadingView);
					}
					// A non-zero code shows response.message in noDataView and keeps the previous
					// oddData.
					if (response.code != 0) {
						// 显示无数据
						noDataView.setVisibility(View.VISIBLE);
						noDataView.showMessage(response.message);
						Message msg = ensureHandler().obtainMessage();
						msg.what = 2;
						ensureHandler().sendMessage(msg);
					} else {
						noDataView.setVisibility(View.GONE);
						oddData = response.data;
						Message msg = ensureHandler().obtainMessage();
						msg.what = 1;
						// isRefresh is carried in msg.obj and unboxed by message 1 for
						// setHeadsLoading.
						msg.obj = isRefresh;
						ensureHandler().sendMessage(msg);
					}
				}

				@Override
				protected void showLoadingView() {
					RefreshHeaderHelper.removeRefreshHeader(loadingLayout, loadingView);
					activity.dismissProgress();
					refreshView.completeRefresh(TimeFormatter.now());
					refreshView.resetHeader();
				}
			}.execute();
		}
	}
	
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}


	/** 头部的开合设置 */
	private void setHeadsLoading(boolean isLoading){
		euroHead.setExpanded(true);
		asiaHead.setExpanded(true);
		overUnderHead.setExpanded(true);
	}


	@Override
	public void onPullDown(MyPullToRefreshView pullToRefreshView) {
		// 请求刷新数据
		requestOdds(false, activity.getRequestId(), true);
	}


	@Override
	public void onRefresh(MyPullToRefreshView pullToRefreshView) {
		RefreshHeaderHelper.removeRefreshHeader(loadingLayout, loadingView);
	}


	@Override
	public void onRefreshComplete(MyPullToRefreshView pullToRefreshView) {
		
	}


	@Override
	public void onPullUp(MyPullToRefreshView pullToRefreshView) {
		
	}
	
	@Override
	public void onLoadMore(MyPullToRefreshView pullToRefreshView) {
		
	}


	@Override
	public void onOddClick(String company, String match,
			int cellIndex, int groupIndex, int matchType, boolean isSelected, MatchOddResponse.Odd o) {
		// Odd cell clicks from any of the three adapters are forwarded unchanged to the activity,
		// together with the clicked odds data.
		activity.updateOddDetail(company, match, cellIndex, groupIndex, matchType, isSelected, o);
	}
}
