/*
 * Shows a match's data page as five collapsible sections: league standings, cup ranking,
 * head-to-head record, recent form and the next three matches, each hidden when its list from the
 * server is empty. requestData runs a MatchDataTask, and a successful response is stored in
 * matchData and handed to a Handler. The Handler's refreshRunnable first calls showSections, which
 * sets visibility and creates adapters, then fillSections, which loads the lists and computes win,
 * draw and loss counts in showRecord. When the page is not visible at that moment, drawing waits
 * until setUserVisibleHint, and dataLoaded and sectionsRendered record how far the page got. State
 * is shared with the host MatchDetailFragmentActivity, which supplies the request id and match and
 * whose dataLoaded flag this page sets, and with TabStateStore, which decides whether a resumed
 * page reloads.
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
import com.jalvirex.caipiao.adapter.CupRankingAdapter;
import com.jalvirex.caipiao.adapter.FightHistoryAdapter;
import com.jalvirex.caipiao.adapter.LeagueScoreAdapter;
import com.jalvirex.caipiao.adapter.MatchHistoryAdapter;
import com.jalvirex.caipiao.commons.util.ListViewUtil;
import com.jalvirex.caipiao.commons.util.RefreshHeaderHelper;
import com.jalvirex.caipiao.commons.util.TabStateStore;
import com.jalvirex.caipiao.commons.util.TimeFormatter;
import com.jalvirex.caipiao.task.MatchDataTask;
import com.jalvirex.caipiao.response.MatchDataResponse;
import com.jalvirex.caipiao.ui.LeagueRankingAcivity;
import com.jalvirex.caipiao.ui.MatchDetailFragmentActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * 赛事详情:赛事详情
 */
public class MatchDetailDataFragment extends Fragment implements MyPullToRefreshView.RefreshListener, TopScrollView.ScrollListener {

	/**
	 * Stores key in the arguments; onCreateView reads it back into pageIndex, which onResume
	 * compares with the host's currentPage.
	 */
	public static final Fragment newInstance(int key) { // 创建fragment
		Fragment result = new MatchDetailDataFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("key", key);
		result.setArguments(bundle);
		return result;
	}

	private View rootView;
	private MyPullToRefreshView refreshView;
	
	private LinearLayout leagueLine; // 联赛
	private LinearLayout cupLine; // 杯赛
	private LinearLayout fightLine; // 交战记录
	private LinearLayout historyLine; // 近期战绩
	private LinearLayout futureLine; // 未来三场

	private LinearLayout contentLayout;

	private MyLayout leagueHead; // 联赛head
	private MyLayout cupHead; // 杯赛head
	private MyLayout fightHead; // 交战记录head
	private MyLayout historyHead; // 近期战绩head
	private MyLayout futureHead; // 未来三场head

	private LinearLayout leagueScoreboard; // 联赛积分详情

	private LinearLayout loadingLayout; // 请求数据时加载页面
	private TextView focusText; // 焦点text

	// 各个信息部分

	// 联赛部分
	private TextView homeLeagueName;
	private TextView awayLeagueName;
	private NoScrollListview homeLeagueList;
	private NoScrollListview awayLeagueList;
	
	private LinearLayout homeLeagueLayout;
	private LinearLayout awayLeagueLayout;

	// 杯赛部分
	private NoScrollListview cupRankingList;

	// 交战记录部分
	private LinearLayout fightFooter;
	private TextView fightAllText;
	private TextView fightWinText;
	private TextView fightDrawText;
	private TextView fightLoseText;
	private TextView fightRateText;
	private NoScrollListview fightHistoryList;

	// 近期战绩
	private LinearLayout homeHistoryLayout;
	private LinearLayout awayHistoryLayout;
	private LinearLayout homeHistoryFooter;
	private LinearLayout awayHistoryFooter;
	private TextView homeHistoryName;
	private TextView awayHistoryName;
	private TextView homeHistoryAllText;
	private TextView homeHistoryWinText;
	private TextView homeHistoryDrawText;
	private TextView homeHistoryLoseText;
	private TextView homeHistoryRateText;
	private TextView homeHistoryPlatRateText;
	private TextView awayHistoryAllText;
	private TextView awayHistoryWinText;
	private TextView awayHistoryDrawText;
	private TextView awayHistoryLoseText;
	private TextView awayHistoryRateText;
	private TextView awayHistoryPlatRateText;
	private NoScrollListview homeHistoryList;
	private NoScrollListview awayHistoryList;

	// 未来三场
	private LinearLayout homeFutureLayout;
	private LinearLayout awayFutureLayout;
	private TextView homeFutureName;
	private TextView awayFutureName;
	private NoScrollListview homeFutureList;
	private NoScrollListview awayFutureList;

	// Adapter

	// 联赛
	private LeagueScoreAdapter leagueHomeAdapter;
	private LeagueScoreAdapter leagueAwayAdapter;

	// 杯赛
	private CupRankingAdapter cupAdapter;

	// 交战记录
	private FightHistoryAdapter fightAdapter;

	// 近期战绩
	private FightHistoryAdapter homeHistoryAdapter;
	private FightHistoryAdapter awayHistoryAdapter;

	// 未来三场
	private MatchHistoryAdapter homeFutureAdapter;
	private MatchHistoryAdapter awayFutureAdapter;

	/**
	 * Body of the last successful response, replaced on each successful request; the draw and fill
	 * steps read it, so it must be set before they run.
	 */
	private MatchDataResponse.Data matchData; // 后台获取的数据
	private TopScrollView scrollView;
	
	private MyNoneDataView noneDataView;
	
	private MatchDetailFragmentActivity activity;
	/**
	 * True once refreshRunnable has run for the current view; onDestroyView resets it so that,
	 * after the view is recreated, a visible page requests data again.
	 */
	private boolean dataLoaded = false;
	/**
	 * Set while a MatchDataTask is outstanding so overlapping calls to requestData do nothing.
	 */
	private boolean requesting = false;
	
	
	/**
	 * Header view returned by RefreshHeaderHelper.attachRefreshHeader and later passed back to
	 * removeRefreshHeader together with loadingLayout.
	 */
	private View loadingView;
	/**
	 * Set in onActivityCreated and never cleared; setUserVisibleHint fetches only after it, since
	 * activity and the section views are bound from then on.
	 */
	private boolean activityCreated = false;
	/**
	 * Page index taken from the arguments in onCreateView.
	 */
	private int pageIndex;
	/**
	 * Assigned at the end of setUserVisibleHint, so inside that method it still holds the previous
	 * visibility.
	 */
	private boolean visibleToUser = false;
	/**
	 * True when the sections are drawn for the current data; refreshRunnable clears it before
	 * drawing, and setUserVisibleHint draws only while it is false.
	 */
	private boolean sectionsRendered = false;
	
	
	
	
	/**
	 * Inflates the root layout and binds the views that are always present; the section content
	 * views are built later in onActivityCreated because their inflation needs the activity.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		rootView = inflater.inflate(R.layout.match_detail_view2, container, false);
		initViews();
		pageIndex = getArguments().getInt("key");
		return rootView;
	}
	
	/**
	 * Empties each adapter that was created and resets both load flags, so the recreated view
	 * fetches and draws again instead of treating the old data as shown.
	 */
	@Override
	public void onDestroyView() {
		if (homeFutureAdapter != null) {
			homeFutureAdapter.clearItems();
		}
		if (awayFutureAdapter != null) {
			awayFutureAdapter.clearItems();
		}
		if (cupAdapter != null) {
			cupAdapter.clear();
		}
		if (fightAdapter != null) {
			fightAdapter.clearItems();
		}
		if (homeHistoryAdapter != null) {
			homeHistoryAdapter.clearItems();
		}
		if (awayHistoryAdapter != null) {
			awayHistoryAdapter.clearItems();
		}
		if (leagueHomeAdapter != null) {
			leagueHomeAdapter.clearItems();
		}
		if (leagueAwayAdapter != null) {
			leagueAwayAdapter.clearItems();
		}
		dataLoaded = false;
		sectionsRendered = false;
		super.onDestroyView();
	}
	
	/**
	 * Runs after onCreateView, so the heads bound by initViews exist when initSectionViews adds
	 * content to them. Clearing the host's dataLoaded marks the host as waiting; if the page is
	 * already visible while the refresh view is in state 2, the loading header is attached at
	 * once.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		activity = (MatchDetailFragmentActivity)getActivity();
		initSectionViews();
		activity.dataLoaded = false;
		activityCreated = true;
		if (visibleToUser && refreshView.getRefreshState() == 2) {
			loadingView = RefreshHeaderHelper.attachRefreshHeader(activity, loadingLayout);
		}
	}
	
	/**
	 * A visible page without data fetches now. Otherwise checkRefresh runs when TabStateStore
	 * reports stopped page 14, or when the host's current page is this page, and checkRefresh
	 * decides whether anything is fetched.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (visibleToUser && !dataLoaded) {
			requestData(false, activity.getRequestId(), false);
		} else {
			if (TabStateStore.getStoppedPage() == 14) {
				checkRefresh();
			} else if (activity.currentPage == pageIndex) {
				if (TabStateStore.getStoppedPage() != 14) {
					checkRefresh();
				}
			}
		}
	}
	
	/**
	 * Fetches again only when TabStateStore reports code 14 as needing a refresh and the host is
	 * not in lib mode; before requesting it clears the pending-tabs flag and records state 1 for
	 * code 14.
	 */
	private void checkRefresh() {
		if (TabStateStore.needsRefresh(14) && !activity.isLib()) {
			TabStateStore.setPendingTabs(false);
			TabStateStore.setState(14, 1);
			requestData(false, activity.getRequestId(), false);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
	/**
	 * Records stop code 14 only when the host reports the app is not in the foreground; onResume
	 * later reads it through getStoppedPage.
	 */
	@Override
	public void onStop() {
		if (!activity.isAppForeground()) {
			TabStateStore.markStopped(14);
		}
		super.onStop();
	}
	
	/**
	 * With data loaded, the page checks for a pending refresh and draws the sections once; a later
	 * visit with sections already drawn only removes the loading header. Without data, it fetches
	 * only after onActivityCreated, attaching the loading header first when the refresh view is in
	 * state 2.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			if (dataLoaded) {
				checkRefresh();
				if (!sectionsRendered) {
					// handler is non-null here because dataLoaded becomes true only inside
					// refreshRunnable, which runs through the handler. The 1 ms delay moves the
					// drawing into a later message instead of doing it inside the visibility
					// callback.
					handler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							showSections();
							fillSections();
						}
					}, 1);
					sectionsRendered = true;
				} else {
					RefreshHeaderHelper.removeRefreshHeader(loadingLayout, loadingView);
				}
			} else if (activityCreated) {
				if (refreshView.getRefreshState() == 2) {
					loadingView = RefreshHeaderHelper.attachRefreshHeader(activity, loadingLayout);
				}
				requestData(false, activity.getRequestId(), false);
			}
			visibleToUser = true;
			System.out.println("---------可见--------");
	    } else {
	        visibleToUser = false;
	    }	
	}

	/**
	 * 初始化view
	 */
	private void initViews() {
		// Binds the five section heads, their separator lines, the loading area, the
		// pull-to-refresh view, the scroll view and the empty-data view, and registers this
		// fragment as listener on the refresh and scroll views.
		leagueHead = (MyLayout)rootView.findViewById(R.id.match_detail_class2_head1);   // 联赛
		cupHead = (MyLayout)rootView.findViewById(R.id.match_detail_class2_head2);      // 杯赛
		fightHead = (MyLayout)rootView.findViewById(R.id.match_detail_class2_head3);    // 交战记录
		historyHead = (MyLayout)rootView.findViewById(R.id.match_detail_class2_head4);  // 近期战绩
		futureHead = (MyLayout)rootView.findViewById(R.id.match_detail_class2_head5);   // 未来三场
		
		contentLayout = (LinearLayout)rootView.findViewById(R.id.match_detail_class2_content);
		
		leagueLine = (LinearLayout) rootView.findViewById(R.id.line_21);
		cupLine = (LinearLayout) rootView.findViewById(R.id.line_22);
		fightLine = (LinearLayout) rootView.findViewById(R.id.line_23);
		historyLine = (LinearLayout) rootView.findViewById(R.id.line_24);
		futureLine = (LinearLayout) rootView.findViewById(R.id.line_25);
		
		loadingLayout = (LinearLayout) rootView.findViewById(R.id.loading);
		refreshView = (MyPullToRefreshView)rootView.findViewById(R.id.home_schedule_listview_refreshview2);
		refreshView.setListener(this);

		focusText = (TextView) rootView.findViewById(R.id.focuse);
		scrollView = (TopScrollView) rootView.findViewById(R.id.match_detail_scroll);
		scrollView.setScrollListener(this);
		noneDataView = (MyNoneDataView)rootView.findViewById(R.id.none_view);
	}
	
	/**
	 * A section whose list is empty has its head and line hidden; otherwise its title is set and
	 * the matching setup method creates fresh adapters, so each new response replaces the adapters
	 * of all non-empty sections. Reads this.matchData, so it must run after a successful response.
	 */
	private void showSections() {
		MatchDataResponse.Data matchData = this.matchData;
		// 联赛积分排名
		if (matchData.league_score.size() == 0) {
			leagueHead.setVisibility(View.GONE);
			leagueLine.setVisibility(View.GONE);
		} else {
			leagueHead.setVisibility(View.VISIBLE);
			leagueHead.setTitle("联赛积分排名");
			leagueLine.setVisibility(View.VISIBLE);
			setupLeague(matchData);
		}
		
        // 杯赛积分排名
		if (matchData.cup_ranking.size() == 0) {
			cupHead.setVisibility(View.GONE);
			cupLine.setVisibility(View.GONE);
		} else {
			cupLine.setVisibility(View.VISIBLE);
			cupHead.setVisibility(View.VISIBLE);
			cupHead.setTitle("杯赛积分排名");
			setupCup(matchData);
		}
		
		// 交战记录
		if (matchData.fight_history.size() == 0) {
			fightHead.setVisibility(View.GONE);
			fightLine.setVisibility(View.GONE);
		} else {
			fightLine.setVisibility(View.VISIBLE);
			fightHead.setVisibility(View.VISIBLE);
			fightHead.setTitle("交往战绩");
			setupFight(matchData);
		}

		// 近期战绩
		if (matchData.match_history.size() == 0) {
			historyHead.setVisibility(View.GONE);
			historyLine.setVisibility(View.GONE);
		} else {
			historyLine.setVisibility(View.VISIBLE);
			historyHead.setVisibility(View.VISIBLE);
			historyHead.setTitle("近期战绩");
			setupHistory(matchData);
		}

		// 未来三场
		if (matchData.future_three_match.size() == 0) {
			futureHead.setVisibility(View.GONE);
			futureLine.setVisibility(View.GONE);
		} else {
			futureLine.setVisibility(View.VISIBLE);
			futureHead.setVisibility(View.VISIBLE);
			futureHead.setTitle("未来三场");
			setupFuture(matchData);
		}
	}
	
	/**
	 * Must follow showSections, since the fill methods use the adapters it creates. Each fill
	 * method skips the sections whose list is empty, the same ones showSections skipped, and skips
	 * all of them when getMatch() is null, so no adapter is used before it exists. Ends by
	 * removing the loading header.
	 */
	private void fillSections() {
		// 联赛积分排名
		fillLeagueScore();
		// 杯赛积分排名
		fillCupRanking();
		// 交战记录
		fillFightHistory();
		// 近期战绩
		fillMatchHistory();
		// 未来三场
		fillFutureMatches();
		
		RefreshHeaderHelper.removeRefreshHeader(loadingLayout, loadingView);
	}

	/**
	 * 初始化各个部分view
	 */
	private void initSectionViews() {
		// 获取view
		
		// data1联赛积分排名
		View view1 = LayoutInflater.from(activity).inflate(R.layout.match_detail_data1, null, false);
		// The five content layouts are inflated without a parent and each is added to its head;
		// this runs once per onActivityCreated, so the bound fields refer to the views currently
		// inside the heads.
		homeLeagueName = (TextView) view1.findViewById(R.id.match_detail_date1_hn);
		awayLeagueName = (TextView) view1.findViewById(R.id.match_detail_date1_vn);
		homeLeagueList = (NoScrollListview) view1.findViewById(R.id.match_detail_date1_lv1);
		awayLeagueList = (NoScrollListview) view1.findViewById(R.id.match_detail_date1_lv2);
		leagueScoreboard = (LinearLayout) view1.findViewById(R.id.scoreboard2);
		homeLeagueLayout = (LinearLayout) view1.findViewById(R.id.home);
		awayLeagueLayout = (LinearLayout) view1.findViewById(R.id.away);
		// 添加到head中
		leagueHead.addContent(view1);
		
		// data2杯赛积分排名
		View view2 = LayoutInflater.from(activity).inflate(R.layout.match_detail_data2, null, false);
		cupRankingList = (NoScrollListview) view2.findViewById(R.id.match_detail_date2_lv1);
		// 添加到head中
		cupHead.addContent(view2);
		
		// data3交往记录
		View view3 = LayoutInflater.from(activity).inflate(R.layout.match_detail_data3, null, false);
		fightFooter = (LinearLayout) view3.findViewById(R.id.data3_foot_view);
		fightAllText = (TextView) view3.findViewById(R.id.match_detail_date3_all);
		fightWinText = (TextView) view3.findViewById(R.id.match_detail_date3_win);
		fightDrawText = (TextView) view3.findViewById(R.id.match_detail_date3_draw);
		fightLoseText = (TextView) view3.findViewById(R.id.match_detail_date3_lose);
		fightRateText = (TextView) view3.findViewById(R.id.match_detail_date3_rate);
		fightHistoryList = (NoScrollListview) view3.findViewById(R.id.match_detail_date3_lv1);
		// 添加到head中
		fightHead.addContent(view3);
		
		// data4近期战绩
		View view4 = LayoutInflater.from(activity).inflate(R.layout.match_detail_data4, null, false);
		homeHistoryLayout = (LinearLayout) view4.findViewById(R.id.home4);
		awayHistoryLayout = (LinearLayout) view4.findViewById(R.id.away4);
		homeHistoryFooter = (LinearLayout) view4.findViewById(R.id.data4_foot_view1);
		awayHistoryFooter = (LinearLayout) view4.findViewById(R.id.data4_foot_view2);
		homeHistoryName = (TextView) view4.findViewById(R.id.match_detail_date4_hn);
		awayHistoryName = (TextView) view4.findViewById(R.id.match_detail_date4_vn);
		homeHistoryAllText = (TextView) view4.findViewById(R.id.match_detail_date4_all);
		homeHistoryWinText = (TextView) view4.findViewById(R.id.match_detail_date4_win);
		homeHistoryDrawText = (TextView) view4.findViewById(R.id.match_detail_date4_draw);
		homeHistoryLoseText = (TextView) view4.findViewById(R.id.match_detail_date4_lose);
		homeHistoryRateText = (TextView) view4.findViewById(R.id.match_detail_date4_rate);
		homeHistoryPlatRateText = (TextView) view4.findViewById(R.id.match_detail_date4_plat_rate);
		awayHistoryAllText = (TextView) view4.findViewById(R.id.match_detail_date4_all2);
		awayHistoryWinText = (TextView) view4.findViewById(R.id.match_detail_date4_win2);
		awayHistoryDrawText = (TextView) view4.findViewById(R.id.match_detail_date4_draw2);
		awayHistoryLoseText = (TextView) view4.findViewById(R.id.match_detail_date4_lose2);
		awayHistoryRateText = (TextView) view4.findViewById(R.id.match_detail_date4_rate2);
		awayHistoryPlatRateText = (TextView) view4.findViewById(R.id.match_detail_date4_plat_rate2);
		homeHistoryList = (NoScrollListview) view4.findViewById(R.id.match_detail_date4_lv1);
		awayHistoryList = (NoScrollListview) view4.findViewById(R.id.match_detail_date4_lv2);
		// 添加到head中
		historyHead.addContent(view4);
		
		// data5 未来三场
		View view5 = LayoutInflater.from(activity).inflate(R.layout.match_detail_data5, null, false);
		homeFutureLayout = (LinearLayout) view5.findViewById(R.id.home5);
		awayFutureLayout = (LinearLayout) view5.findViewById(R.id.away5);
		homeFutureName = (TextView) view5.findViewById(R.id.match_detail_date5_hn);
		awayFutureName = (TextView) view5.findViewById(R.id.match_detail_date5_vn);
		homeFutureList = (NoScrollListview) view5.findViewById(R.id.match_detail_date5_lv1);
		awayFutureList = (NoScrollListview) view5.findViewById(R.id.match_detail_date5_lv2);
		// 添加到head中
		futureHead.addContent(view5);
		
		
	}

	/**
	 * 联赛积分排名
	 * 
	 * @param data
	 */
	private void setupLeague(MatchDataResponse.Data data) {
		// league_score holds the home side at index 0 and the away side at index 1, so a non-empty
		// list must have both entries. Each side's name, layout and list are hidden when its own
		// inner list is empty.
		if (data.league_score.get(0).size() > 0) {
			homeLeagueName.setVisibility(View.VISIBLE);
			homeLeagueLayout.setVisibility(View.VISIBLE);
			homeLeagueList.setVisibility(View.VISIBLE);
		} else {
			homeLeagueName.setVisibility(View.GONE);
			homeLeagueLayout.setVisibility(View.GONE);
			homeLeagueList.setVisibility(View.GONE);
		}
		
		if (data.league_score.get(1).size() > 0) {
			awayLeagueName.setVisibility(View.VISIBLE);
			awayLeagueLayout.setVisibility(View.VISIBLE);
			awayLeagueList.setVisibility(View.VISIBLE);
		} else {
			awayLeagueName.setVisibility(View.GONE);
			awayLeagueLayout.setVisibility(View.GONE);
			awayLeagueList.setVisibility(View.GONE);
		}
		
		// A league_score_more of 1 shows the scoreboard link that opens the full ranking; any
		// other value hides it.
		if (data.league_score_more == 1) {
			// 显示积分详情
			leagueScoreboard.setVisibility(View.VISIBLE);
		} else {
			// 隐藏积分详情
			leagueScoreboard.setVisibility(View.GONE);
		}
		// 设置各个text
		homeLeagueName.setText(activity.getMatch().hn);
		awayLeagueName.setText(activity.getMatch().vn);
		// 设置各个adapter
		leagueHomeAdapter = new LeagueScoreAdapter(activity);
		homeLeagueList.setAdapter(leagueHomeAdapter);
		leagueAwayAdapter = new LeagueScoreAdapter(activity);
		awayLeagueList.setAdapter(leagueAwayAdapter);
		// 设置监听器
		leagueScoreboard.setOnClickListener(new View.OnClickListener() {// 积分详情监听器
			@Override
			public void onClick(View v) {
				openLeagueRanking();
			}
		});
	}

	/**
	 * 积分详情
	 */
	private void openLeagueRanking() {
		// Starts LeagueRankingAcivity with the match id, both team ids and the host's lib flag as
		// extras.
		Intent intent = new Intent();
		intent.setClass(activity, LeagueRankingAcivity.class);
		intent.putExtra("mid", activity.getMatch().mid);
		intent.putExtra("hid", activity.getMatch().hid);
		intent.putExtra("vid", activity.getMatch().vid);
		intent.putExtra("is_lib", activity.isLib());
		activity.startActivity(intent);
	}
	
	/**
	 * Creates an empty cup adapter; its rows are loaded in fillCupRanking.
	 */
	private void setupCup(MatchDataResponse.Data data) {
		cupAdapter = new CupRankingAdapter(activity);
		cupRankingList.setAdapter(cupAdapter);
	}
	
	/**
	 * Creates the head-to-head adapter with the host's match; rows and totals are filled in
	 * fillFightHistory.
	 */
	private void setupFight(MatchDataResponse.Data data){
		fightAdapter = new FightHistoryAdapter(activity, activity.getMatch());
		fightHistoryList.setAdapter(fightAdapter);
	}
	
	/**
	 * Uses the matchData field, the same object showSections passes in. Index 0 holds the home
	 * team's recent games and index 1 the away team's; a side with an empty list has its name,
	 * layout, footer and list hidden.
	 */
	private void setupHistory(MatchDataResponse.Data data) {
		if (matchData.match_history.size() != 0) {
			if (matchData.match_history.get(0).size() > 0) {
				homeHistoryName.setVisibility(View.VISIBLE);
				homeHistoryLayout.setVisibility(View.VISIBLE);
				homeHistoryFooter.setVisibility(View.VISIBLE);
				homeHistoryList.setVisibility(View.VISIBLE);
			} else {
				homeHistoryName.setVisibility(View.GONE);
				homeHistoryLayout.setVisibility(View.GONE);
				homeHistoryFooter.setVisibility(View.GONE);
				homeHistoryList.setVisibility(View.GONE);
			}
			
			if (matchData.match_history.get(1).size() > 0) {
				awayHistoryName.setVisibility(View.VISIBLE);
				awayHistoryLayout.setVisibility(View.VISIBLE);
				awayHistoryFooter.setVisibility(View.VISIBLE);
				awayHistoryList.setVisibility(View.VISIBLE);
			} else {
				awayHistoryName.setVisibility(View.GONE);
				awayHistoryLayout.setVisibility(View.GONE);
				awayHistoryFooter.setVisibility(View.GONE);
				awayHistoryList.setVisibility(View.GONE);
			}
		}
		
		homeHistoryName.setText(activity.getMatch().hn);
		awayHistoryName.setText(activity.getMatch().vn);
		homeHistoryAdapter = new FightHistoryAdapter(activity, activity.getMatch());
		homeHistoryList.setAdapter(homeHistoryAdapter);
		awayHistoryAdapter = new FightHistoryAdapter(activity, activity.getMatch());
		awayHistoryList.setAdapter(awayHistoryAdapter);
	}
	
	/**
	 * Index 0 holds the home team's upcoming matches and index 1 the away team's; a side with an
	 * empty list has its name, layout and list hidden, and both adapters start empty until
	 * fillFutureMatches.
	 */
	private void setupFuture(MatchDataResponse.Data data) {
		if (matchData.future_three_match.size() != 0) {
			if (matchData.future_three_match.get(0).size() > 0) {
				homeFutureName.setVisibility(View.VISIBLE);
				homeFutureLayout.setVisibility(View.VISIBLE);
				homeFutureList.setVisibility(View.VISIBLE);
			} else {
				homeFutureName.setVisibility(View.GONE);
				homeFutureLayout.setVisibility(View.GONE);
				homeFutureList.setVisibility(View.GONE);
			}
			
			if (matchData.future_three_match.get(1).size() > 0) {
				awayFutureName.setVisibility(View.VISIBLE);
				awayFutureLayout.setVisibility(View.VISIBLE);
				awayFutureList.setVisibility(View.VISIBLE);
			} else {
				awayFutureName.setVisibility(View.GONE);
				awayFutureLayout.setVisibility(View.GONE);
				awayFutureList.setVisibility(View.GONE);
			}
		}
		
		
		homeFutureName.setText(activity.getMatch().hn);
		awayFutureName.setText(activity.getMatch().vn);
		
		homeFutureAdapter = new MatchHistoryAdapter(activity, activity.getMatch());
		homeFutureList.setAdapter(homeFutureAdapter);
		awayFutureAdapter = new MatchHistoryAdapter(activity, activity.getMatch());
		awayFutureList.setAdapter(awayFutureAdapter);
	}

	/**
	 * 联赛积分排名初始化
	 */
	private void fillLeagueScore() {
		// Returns with nothing filled when getMatch() is null, because the fill steps read it.
		if (activity.getMatch() == null || matchData.league_score.size() == 0) {
			return;
		}
		// Home scores go to the home list and away scores to the away list; each list is resized
		// through ListViewUtil before notifyDataSetChanged.
		leagueHomeAdapter.setLeagueScores(matchData.league_score.get(0));
		ListViewUtil.setListViewHeight(homeLeagueList, 2);
		leagueHomeAdapter.notifyDataSetChanged();
		leagueAwayAdapter.setLeagueScores(matchData.league_score.get(1));
		ListViewUtil.setListViewHeight(awayLeagueList, 2);
		leagueAwayAdapter.notifyDataSetChanged();
	}

	/**
	 * 杯赛积分排名初始化
	 */
	private void fillCupRanking() {
		// The whole cup_ranking list goes to the single cup adapter.
		if (activity.getMatch() == null || matchData.cup_ranking.size() == 0) {
			return;
		}
		cupAdapter.setData(matchData.cup_ranking);
		ListViewUtil.setListViewHeight(cupRankingList, 2);
		cupAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 交往战绩
	 */
	private void fillFightHistory() {
		// The adapter is put in home view and the record is counted from the home team's side
		// (hid), so the win column shows the home team's wins.
		if (activity.getMatch() == null || matchData.fight_history.size() == 0) {
			return;
		}
		fightAdapter.setHomeView(true);
		fightAdapter.setFightHistory(matchData.fight_history);
		ListViewUtil.setListViewHeight(fightHistoryList, 2);
		fightAdapter.notifyDataSetChanged();
		// The footer color follows the parity of the row count: 4 rows give color_F4F4F4 and 5
		// rows give color_E5E5E5.
		if (fightAdapter.getCount() % 2 == 0) {
			fightFooter.setBackgroundColor(activity.getResources().getColor(R.color.color_F4F4F4));
		} else {
			fightFooter.setBackgroundColor(activity.getResources().getColor(R.color.color_E5E5E5));
		}
		// 设置战绩情况
		showRecord(fightAllText, fightWinText, fightDrawText, 
				fightLoseText, fightRateText, null
				, matchData.fight_history, activity.getMatch().hid);
	}
	
	/**
	 * 近期战绩
	 */
	private void fillMatchHistory() {
		// The home list uses home view and the home team id hid; the away list uses non-home view
		// and the visiting team id vid, so each side's record counts wins for that side.
		if (activity.getMatch() == null || matchData.match_history.size() == 0) {
			return;
		}
		homeHistoryAdapter.setHomeView(true);
		homeHistoryAdapter.setFightHistory(matchData.match_history.get(0));
		ListViewUtil.setListViewHeight(homeHistoryList, 2);
		homeHistoryAdapter.notifyDataSetChanged();
		
		awayHistoryAdapter.setHomeView(false);
		awayHistoryAdapter.setFightHistory(matchData.match_history.get(1));
		ListViewUtil.setListViewHeight(awayHistoryList, 2);
		awayHistoryAdapter.notifyDataSetChanged();
		
		// 设置背景色
		if (homeHistoryAdapter.getCount() % 2 == 0) {
			homeHistoryFooter.setBackgroundColor(activity.getResources().getColor(R.color.color_F4F4F4));
		} else {
			homeHistoryFooter.setBackgroundColor(activity.getResources().getColor(R.color.color_E5E5E5));
		}
		
		if (awayHistoryAdapter.getCount() % 2 == 0) {
			awayHistoryFooter.setBackgroundColor(activity.getResources().getColor(R.color.color_F4F4F4));
		} else {
			awayHistoryFooter.setBackgroundColor(activity.getResources().getColor(R.color.color_E5E5E5));
		}
		
		showRecord(homeHistoryAllText, homeHistoryWinText, homeHistoryDrawText, 
				homeHistoryLoseText, homeHistoryRateText, homeHistoryPlatRateText
				, matchData.match_history.get(0), activity.getMatch().hid);
		showRecord(awayHistoryAllText, awayHistoryWinText, awayHistoryDrawText, 
				awayHistoryLoseText, awayHistoryRateText, awayHistoryPlatRateText
				, matchData.match_history.get(1), activity.getMatch().vid);
	}
	
	/**
	 * 未来三场
	 */
	private void fillFutureMatches() {
		// The home list is loaded in home-team mode and the away list with that mode off, each
		// from its own index of future_three_match.
		if (activity.getMatch() == null || matchData.future_three_match.size() == 0) {
			return;
		}
		homeFutureAdapter.setMatches(matchData.future_three_match.get(0));
		homeFutureAdapter.setHomeTeamMode(true);
		homeFutureAdapter.notifyDataSetChanged();
		awayFutureAdapter.setMatches(matchData.future_three_match.get(1));
		awayFutureAdapter.setHomeTeamMode(false);
		awayFutureAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 计算战绩
	 * @param total
	 * @param win
	 * @param draw
	 * @param lose
	 * @param rate
	 * @param platRate
	 * @param historys
	 * @param teamId
	 */
	private void showRecord(TextView total, TextView win, TextView draw, 
			TextView lose, TextView rate,TextView platRate, ArrayList<MatchDataResponse.FightHistory> historys, String teamId) {
		// Counts wins, draws and losses from teamId's side, and separately tallies the handicap
		// results recorded in rangqiu_spf.
		int winSum = 0;
		int drawSum = 0;
		int loseSum = 0;
		int asiWinCount = 0;
		int asiProcessedCount = 0;
		
		DecimalFormat df = new DecimalFormat("##0.0");

		for (int i = 0; i < historys.size(); i++) {
			MatchDataResponse.FightHistory history = historys.get(i);

			// match_score is split on "-" with the limit -1, so trailing empty parts are kept;
			// arr[0] is the home goals and arr[1] the visitors'. A score without "-" or with a
			// non-numeric part makes the indexing or parseInt throw, which ends the whole call.
			String[] arr = history.getMatch_score().split("-", -1);

			// With teamId at home, "2-1" counts as a win; with teamId as the visitor the same
			// score counts as a loss. A game where teamId is neither side adds to no count but
			// still to the total.
			if (teamId.equals(history.getHome_team_id())) {
				if (Integer.parseInt(arr[0]) > Integer.parseInt(arr[1])) {// 胜
					winSum++;
				} else if (Integer.parseInt(arr[0]) == Integer
						.parseInt(arr[1])) {// 平
					drawSum++;
				} else if (Integer.parseInt(arr[0]) < Integer.parseInt(arr[1])) {// 负
					loseSum++;
				}
			} else if (teamId.equals(history.getVisit_team_id())) {
				if (Integer.parseInt(arr[0]) > Integer.parseInt(arr[1])) {// 负
					loseSum++;
				} else if (Integer.parseInt(arr[0]) == Integer
						.parseInt(arr[1])) {// 平
					drawSum++;
				} else if (Integer.parseInt(arr[0]) < Integer.parseInt(arr[1])) {// 胜
					winSum++;
				}
			}
			
			// A null or empty rangqiu_spf leaves both handicap counts unchanged; any other value
			// counts as processed, and only "赢" also counts as a hit.
			if ("赢".equals(history.rangqiu_spf)) {
				asiWinCount++;
				asiProcessedCount++;
			} else if(history.rangqiu_spf != null && !"".equals(history.rangqiu_spf)){
				asiProcessedCount++;
			}
			
		}

		// The total is every game in the list, not only those involving teamId, so win + draw +
		// loss can be smaller than it.
		total.setText(new StringBuilder().append(historys.size()).toString());
		win.setText(new StringBuilder().append(winSum).toString());
		draw.setText(new StringBuilder().append(drawSum).toString());
		lose.setText(new StringBuilder().append(loseSum).toString());
		lose.setText(new StringBuilder().append(loseSum).toString());
		// Win rate is wins over all listed games, including games without teamId. For example, 3
		// wins in 8 games gives 37.5%, and an empty list 0.0%. "##0.0" always prints one decimal,
		// so 1 win in 3 games gives 33.3%.
		rate.setText(new StringBuilder().append(
				df.format((historys.size() == 0 ? 0 : (float) winSum / historys.size() * 100)))
				.append("%").toString());
		if (platRate != null) {
			// Only games with a non-empty rangqiu_spf count toward this rate, and only "赢" counts
			// as a hit. For example, 2 hits among 4 marked games gives 50.0%, and no marked game
			// 0.0%. The fight record passes null for platRate and skips this.
			platRate.setText(new StringBuilder().append(
					df.format((asiProcessedCount == 0 ? 0 : (float) asiWinCount / asiProcessedCount * 100)))
					.append("%").toString());
		}
	}
	
	private Handler handler = null;
	
	/**
	 * Builds a new Handler on each call and stores it in handler, so the field refers to the
	 * latest one; handleMessage posts refreshRunnable through that field.
	 */
	@SuppressLint("HandlerLeak")
	private Handler createHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				
				switch (msg.what) {
				// Sent after a successful response: refreshRunnable draws or defers the sections,
				// the pull header is reset and every head is expanded.
				case 1:
					handler.postDelayed(refreshRunnable, 0);
					refreshView.resetHeader();
					expandSections((Boolean)msg.obj);
					
					break;
				// Sent after a response with a non-zero code: the host is marked loaded and its
				// tab refreshed, but this fragment's dataLoaded stays false, so a visible page
				// fetches again on the next onResume.
				case 2:
					activity.dataLoaded = true;
					activity.refreshCurrentTab();
					refreshView.resetHeader();
					RefreshHeaderHelper.removeRefreshHeader(loadingLayout, loadingView);
					break;
				default:
					break;
				}
			}
		};
		
		return handler;
	}
	

	/**
	 * 获取比赛数据
	 */
	private void requestData(boolean refresh, String requestId, boolean processHeader) {
		// A null or empty requestId, or a request already in flight, makes this a no-op. requesting
		// is cleared only in onSuccess and showLoadingView.
		if (requestId == null || "".equals(requestId) || requesting) {
			return;
		}
		
		// Set before the task starts, so a second call during the request returns early.
		requesting = true;
		
		// refresh, the request id and the host's lib flag go to the task unchanged, and
		// executeTask(true) starts it.
		new MatchDataTask(activity, refresh, requestId, activity.isLib()) {
			
			@Override
			protected void onSuccess(MatchDataResponse matchDataRes) {
				requesting = false;
				// A non-zero code shows the server message in the empty-data view and leaves
				// matchData unchanged.
				if ( matchDataRes.code != 0) {
					noneDataView.setVisibility(View.VISIBLE);
					noneDataView.showMessage(matchDataRes.message);
					Message msg = createHandler().obtainMessage();
					msg.what = 2;
					createHandler().sendMessage(msg);
					return;
				}

				noneDataView.setVisibility(View.GONE);
				
				//返回的数据
				MatchDetailDataFragment.this.matchData = matchDataRes.data;
				// processHeader travels in msg.obj to the handler, which passes it to
				// expandSections.
				Message msg= createHandler().obtainMessage();
				msg.what = 1;
				msg.obj = processHeader;
				createHandler().sendMessage(msg);
			}
			
			// Clears requesting and every loading indicator: the header in loadingLayout, the
			// host's loading display, and the pull-to-refresh state, which receives the current
			// time from TimeFormatter.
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
	
	/**
	 * Draws the sections when the page is visible. Otherwise sectionsRendered stays false so that
	 * setUserVisibleHint draws later, and the loading header is attached when the refresh view is
	 * in state 2.
	 */
	private Runnable refreshRunnable = new Runnable() {
		
		@Override
		public void run() {
			sectionsRendered = false;
			if (visibleToUser) {
				showSections(); //处理各部分布局显示
				fillSections();
				
				sectionsRendered = true;
			} else if (refreshView.getRefreshState() == 2) {
				loadingView = RefreshHeaderHelper.attachRefreshHeader(activity, loadingLayout);
			}
			// Both flags are set whether or not drawing happened, which is what lets
			// setUserVisibleHint take its drawing path later.
			dataLoaded = true;
			activity.dataLoaded = true;
			activity.refreshCurrentTab();
		}
	};
	
	
	/**
	 * 展开各个head
	 * @param loading
	 */
	private void expandSections(boolean loading) {
		// All five heads are expanded, hidden ones included, whatever the argument is.
		leagueHead.setExpanded(true);
		cupHead.setExpanded(true);
		fightHead.setExpanded(true);
		historyHead.setExpanded(true);
		futureHead.setExpanded(true);
	}
	
	
	/**
	 * A finished pull gesture fetches again with processHeader set to true.
	 */
	@Override
	public void onRefreshComplete(final MyPullToRefreshView myPullToRefreshView) {
		requestData(false, activity.getRequestId(), true);
	}

	/**
	 * The pull header takes over, so the separate loading header is removed.
	 */
	@Override
	public void onRefresh(MyPullToRefreshView myPullToRefreshView) {
		RefreshHeaderHelper.removeRefreshHeader(loadingLayout, loadingView);
	}

	/**
	 * These RefreshListener callbacks do nothing on this page.
	 */
	@Override
	public void onLoadMore(MyPullToRefreshView myPullToRefreshView) {
	}

	@Override
	public void onPullDown(MyPullToRefreshView myPullToRefreshView) {
	}

	@Override
	public void onPullUp(MyPullToRefreshView myPullToRefreshView) {
	}

}
