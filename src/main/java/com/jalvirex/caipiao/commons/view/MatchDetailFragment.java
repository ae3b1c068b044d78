/*
 * Fetches one match's data through MatchDataTask and renders it into this pager tab as collapsible
 * sections with per-team tallies. A response goes from the task's onSuccess to a Handler message
 * and then to refreshRunnable. That runnable calls showSections, which sets visibility and creates
 * fresh adapters, and then refreshAdapters, which fills, sizes and summarises them; the second
 * call depends on the adapters made by the first. Four flags, the host activity's dataLoaded field
 * and TabStateStore together decide whether visibility, resume or pull-to-refresh starts a new
 * request. initViews must run in onCreateView before inflateDetailViews in onActivityCreated,
 * because the latter attaches content to headers the former looks up.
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
import com.jalvirex.caipiao.response.MatchDataResponse;
import com.jalvirex.caipiao.task.MatchDataTask;
import com.jalvirex.caipiao.ui.LeagueRankingAcivity;
import com.jalvirex.caipiao.ui.MatchDetailLibFragmentActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * One tab of the match detail pager. It loads match data for the activity's request id and shows
 * five collapsible sections: league table, cup table, head-to-head, recent form and next three
 * matches. A section is hidden when its list is empty. Loading is driven by both the visibility
 * hint and the lifecycle, because the hint can arrive before the views exist.
 */
public class MatchDetailFragment extends Fragment implements
		MyPullToRefreshView.RefreshListener, TopScrollView.ScrollListener {
	/**
	 * Divider lines shown and hidden together with the matching section header, so an empty
	 * section leaves no stray separator.
	 */
	private LinearLayout leagueLine, cupLine, fightLine, matchLine, futureLine;
	/**
	 * Collapsible section containers; inflateDetailViews adds each section's body to one of them,
	 * and setLoadingState expands all five after a successful load.
	 */
	private MyLayout leagueHeader, cupHeader, fightHeader, matchHeader,
			futureHeader;
	private LinearLayout contentLayout, loadingView, scoreboardLayout,
			matchHomeLayout, matchAwayLayout;
	private LinearLayout matchHomeLayout2, matchAwayLayout2,
			fightFootView, matchHomeFootView, matchAwayFootView,
			futureHomeLayout, futureAwayLayout;
	private TextView leagueHomeName, leagueAwayName, fightAllText,
			fightWinText, fightDrawText, fightLoseText, fightRateText,
			matchHomeNameText, matchAwayNameText, matchHomeAllText,
			matchHomeWinText, matchHomeDrawText, matchHomeLoseText,
			matchHomeRateText, matchHomePlatRateText, matchAwayAllText,
			matchAwayWinText, matchAwayDrawText, matchAwayLoseText,
			matchAwayRateText, matchAwayPlatRateText, futureHomeNameText,
			focusText, futureAwayNameText;
	/**
	 * Lists for the five sections; the league, recent-form and future sections each have a home
	 * list and an away list.
	 */
	private NoScrollListview leagueList, leagueAwayList, cupRankingList,
			fightHistoryList, matchHomeList, matchAwayList, futureHomeList,
			futureAwayList;
	/**
	 * Adapters stay null until their section is bound with a non-empty list, which is why
	 * onDestroyView checks each one before clearing it.
	 */
	private LeagueScoreAdapter leagueAdapter, leagueAwayAdapter;
	private FightHistoryAdapter fightAdapter, matchHomeAdapter,
			matchAwayAdapter;
	private CupRankingAdapter cupAdapter;
	private MatchHistoryAdapter futureHomeAdapter, futureAwayAdapter;
	/**
	 * Pager index read from the "key" argument; onResume compares it with activity.currentPage to
	 * decide whether this tab should reload.
	 */
	private int position;
	/**
	 * loadingHandle is whatever RefreshHeaderHelper.attachRefreshHeader returned, and it is passed
	 * back to removeRefreshHeader to take that header off loadingView.
	 */
	private View rootView, loadingHandle;
	private MatchDetailLibFragmentActivity activity;
	/**
	 * Null until createHandler runs for the first response. setUserVisibleHint uses it only when
	 * dataLoaded is true, and dataLoaded only becomes true inside refreshRunnable, which already
	 * runs on this handler.
	 */
	private Handler handler;
	private MyPullToRefreshView refreshView;
	private TopScrollView scrollView;
	private MyNoneDataView noneDataView;
	/**
	 * Payload of the latest response with code 0; null until then, and read by showSections and
	 * every update method.
	 */
	private MatchDataResponse.Data matchData;
	/**
	 * True once refreshRunnable has handled a successful response; onDestroyView clears it so the
	 * next views trigger a new request. An error response leaves it false, so the next visibility
	 * change asks again.
	 */
	private boolean dataLoaded = false;
	/**
	 * Set in onActivityCreated once the views and the activity reference exist; setUserVisibleHint
	 * starts a load only after this.
	 */
	private boolean fragmentReady = false;
	/**
	 * Mirrors the last visibility hint; refreshRunnable reads it to choose between building now
	 * and deferring.
	 */
	private boolean isUserVisible = false;
	/**
	 * True when the sections have been built for the current matchData; false means
	 * setUserVisibleHint still has to build them.
	 */
	private boolean delayedRefreshDone = false;
	/**
	 * Runs on the handler once a successful response is in matchData. Sections are built only if
	 * the tab is visible. Otherwise delayedRefreshDone is cleared and building waits for
	 * setUserVisibleHint. Either way the fragment and the activity are marked loaded and
	 * the activity goes on to its current tab.
	 */
	private Runnable refreshRunnable = new Runnable() {

		@Override
		public void run() {
			if (isUserVisible) {
				showSections();
				refreshAdapters();
				delayedRefreshDone = true;
			} else {
				delayedRefreshDone = false;
				// The loading header is attached only while the refresh view reports state 2.
				if (refreshView.getRefreshState() == 2) {
					loadingHandle = RefreshHeaderHelper.attachRefreshHeader(
							activity, loadingView);
				}
			}
			// Set on both branches, so a later visibility change builds from the stored data
			// instead of requesting it again.
			dataLoaded = true;
			activity.dataLoaded = true;
			activity.loadCurrentTab();
		}
	};

	/**
	 * The key ends up in position through the arguments Bundle, so it survives the fragment being
	 * recreated by the framework.
	 */
	public static final Fragment newInstance(int key) {

		Fragment f = new MatchDetailFragment();
		Bundle bdl = new Bundle();
		bdl.putInt("key", key);
		f.setArguments(bdl);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Only the outer layout is inflated here; the section bodies need the activity as inflater
		// context and are added in onActivityCreated.
		rootView = inflater.inflate(R.layout.match_detail_view2, container,
				false);
		initViews();
		// getArguments() is non-null only when the fragment was created through newInstance.
		position = getArguments().getInt("key");
		return rootView;
	}

	@Override
	public void onDestroyView() {
		// Each adapter exists only if its section had data when bound, hence the null checks.
		if (futureHomeAdapter != null) {
			futureHomeAdapter.clearItems();
		}
		if (futureAwayAdapter != null) {
			futureAwayAdapter.clearItems();
		}
		if (cupAdapter != null) {
			cupAdapter.clear();
		}
		if (fightAdapter != null) {
			fightAdapter.clearItems();
		}
		if (matchHomeAdapter != null) {
			matchHomeAdapter.clearItems();
		}
		if (matchAwayAdapter != null) {
			matchAwayAdapter.clearItems();
		}
		if (leagueAdapter != null) {
			leagueAdapter.clearItems();
		}
		if (leagueAwayAdapter != null) {
			leagueAwayAdapter.clearItems();
		}
		// The next views start empty, so the data is requested again for them.
		dataLoaded = false;
		delayedRefreshDone = false;
		super.onDestroyView();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The cast throws ClassCastException if this fragment is hosted by any other activity
		// type.
		this.activity = (MatchDetailLibFragmentActivity) getActivity();
		// Needs the header views found by initViews in onCreateView, which the lifecycle has
		// already run by this point.
		inflateDetailViews();
		// 置为未加载数据
		activity.dataLoaded = false;
		// From here on setUserVisibleHint may start a request itself instead of waiting for
		// onResume.
		fragmentReady = true;
		// Covers a visibility hint that arrived before the views existed; the request itself
		// follows in onResume, because dataLoaded is still false.
		if (isUserVisible && refreshView.getRefreshState() == 2) {
			loadingHandle = RefreshHeaderHelper.attachRefreshHeader(activity,
					loadingView);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// A visible tab without data loads at once; otherwise a reload happens only if
		// TabStateStore asks for it, either because page 14 was recorded as stopped or because
		// this tab is the activity's current page.
		if (isUserVisible && !dataLoaded) {
			loadMatchData(false, activity.getRequestId(), false);
		} else {
			if (TabStateStore.getStoppedPage() == 14) {
				reloadOnResume();
			} else if (activity.currentPage == position
					&& TabStateStore.getStoppedPage() != 14) {
				reloadOnResume();
			}
		}
	}

	private void reloadOnResume() {
		// Reloads only when TabStateStore reports page 14 as needing a refresh and the activity is
		// not in lib mode. Before requesting, it clears the pending-tabs flag and records state 1
		// for page 14.
		if (TabStateStore.needsRefresh(14)) {
			if (!activity.isLib()) {
				TabStateStore.setPendingTabs(false);
				TabStateStore.setState(14, 1);
				loadMatchData(false, activity.getRequestId(), false);
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	public void onStop() {
		// Page 14 is recorded as stopped only when the app is no longer in the foreground, so
		// switching between screens of the app does not mark it.
		if (!activity.isAppForeground()) {
			TabStateStore.markStopped(14);
		}
		super.onStop();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			// With data already loaded nothing new is requested unless TabStateStore asks for a
			// refresh; sections deferred by refreshRunnable are built on the next message-loop
			// pass.
			if (dataLoaded) {
				reloadOnResume();
				if (!delayedRefreshDone) {
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							showSections();
							refreshAdapters();
						}
					}, 1L);
					// Set before the posted build runs, so a quick second visible hint does not
					// post it twice.
					delayedRefreshDone = true;
				} else {
					RefreshHeaderHelper.removeRefreshHeader(loadingView,
							loadingHandle);
				}
			} else {
				// Before onActivityCreated the views and activity are still null, so an early hint
				// is remembered only through isUserVisible and acted on later.
				if (fragmentReady) {
					if (refreshView.getRefreshState() == 2) {
						loadingHandle = RefreshHeaderHelper
								.attachRefreshHeader(activity, loadingView);
					}
					loadMatchData(false, activity.getRequestId(), false);
				}
			}
			// Set after the request is started; the response reaches refreshRunnable only through
			// the handler queue, which reads this flag at that point.
			isUserVisible = true;
			System.out.println("---------可见--------");
		} else {
			isUserVisible = false;
		}
	}

	private void initViews() {
		// The five headers, their divider lines, the scroll view, the refresh view and the
		// empty-data view all come from match_detail_view2.
		leagueHeader = (MyLayout) rootView
				.findViewById(R.id.match_detail_class2_head1);
		cupHeader = (MyLayout) rootView
				.findViewById(R.id.match_detail_class2_head2);
		fightHeader = (MyLayout) rootView
				.findViewById(R.id.match_detail_class2_head3);
		matchHeader = (MyLayout) rootView
				.findViewById(R.id.match_detail_class2_head4);
		futureHeader = (MyLayout) rootView
				.findViewById(R.id.match_detail_class2_head5);
		contentLayout = (LinearLayout) rootView
				.findViewById(R.id.match_detail_class2_content);
		leagueLine = (LinearLayout) rootView.findViewById(R.id.line_21);
		cupLine = (LinearLayout) rootView.findViewById(R.id.line_22);
		fightLine = (LinearLayout) rootView.findViewById(R.id.line_23);
		matchLine = (LinearLayout) rootView.findViewById(R.id.line_24);
		futureLine = (LinearLayout) rootView.findViewById(R.id.line_25);

		loadingView = (LinearLayout) rootView.findViewById(R.id.loading);

		refreshView = (MyPullToRefreshView) rootView
				.findViewById(R.id.home_schedule_listview_refreshview2);
		// This fragment receives the pull-to-refresh callbacks; onRefreshComplete is the one that
		// issues the new request.
		refreshView.setListener(this);

		focusText = (TextView) rootView.findViewById(R.id.focuse);

		scrollView = (TopScrollView) rootView
				.findViewById(R.id.match_detail_scroll);
		scrollView.setScrollListener(this);

		noneDataView = (MyNoneDataView) rootView.findViewById(R.id.none_view);
	}

	private void showSections() {
		MatchDataResponse.Data data = matchData;
		// A section with an empty list is hidden together with its divider line, and its bind
		// method is not called, so its adapter may stay null.
		if (data.league_score.size() == 0) {
			leagueHeader.setVisibility(View.GONE);
			leagueLine.setVisibility(View.GONE);
		} else {
			leagueHeader.setVisibility(View.VISIBLE);
			leagueHeader.setTitle("联赛积分排名");
			leagueLine.setVisibility(View.VISIBLE);
			// Each bind method creates new adapters, which is why showSections must run before
			// refreshAdapters on every build.
			bindLeagueScore(data);
		}

		if (data.cup_ranking.size() == 0) {
			cupHeader.setVisibility(View.GONE);
			cupLine.setVisibility(View.GONE);
		} else {
			cupLine.setVisibility(View.VISIBLE);
			cupHeader.setVisibility(View.VISIBLE);
			cupHeader.setTitle("杯赛积分排名");
			bindCupRanking(data);
		}

		if (data.fight_history.size() == 0) {
			fightHeader.setVisibility(View.GONE);
			fightLine.setVisibility(View.GONE);
		} else {
			fightLine.setVisibility(View.VISIBLE);
			fightHeader.setVisibility(View.VISIBLE);
			fightHeader.setTitle("交往战绩");
			bindFightHistory(data);
		}

		if (data.match_history.size() == 0) {
			matchHeader.setVisibility(View.GONE);
			matchLine.setVisibility(View.GONE);
		} else {
			matchLine.setVisibility(View.VISIBLE);
			matchHeader.setVisibility(View.VISIBLE);
			matchHeader.setTitle("近期战绩");
			bindMatchHistory(data);
		}

		if (data.future_three_match.size() == 0) {
			futureHeader.setVisibility(View.GONE);
			futureLine.setVisibility(View.GONE);
		} else {
			futureLine.setVisibility(View.VISIBLE);
			futureHeader.setVisibility(View.VISIBLE);
			futureHeader.setTitle("未来三场");
			bindFutureMatches(data);
		}
	}

	/**
	 * Each update method repeats the emptiness check used by showSections, so it touches only
	 * adapters that were just created. Once all lists are filled the loading header is removed.
	 */
	private void refreshAdapters() {
		updateLeagueScore();
		updateCupRanking();
		updateFightHistory();
		updateMatchHistory();
		updateFutureMatches();
		RefreshHeaderHelper.removeRefreshHeader(loadingView, loadingHandle);
	}

	/**
	 * 初始化各数据区块的视图
	 */
	private void inflateDetailViews() {
		// 联赛积分排名
		View leagueView = LayoutInflater.from(activity).inflate(
				R.layout.match_detail_data1, null, false);
		// League section: team names, two standings lists and a scoreboard row that opens the full
		// ranking.
		leagueHomeName = (TextView) leagueView
				.findViewById(R.id.match_detail_date1_hn);
		leagueAwayName = (TextView) leagueView
				.findViewById(R.id.match_detail_date1_vn);
		leagueList = (NoScrollListview) leagueView
				.findViewById(R.id.match_detail_date1_lv1);
		leagueAwayList = (NoScrollListview) leagueView
				.findViewById(R.id.match_detail_date1_lv2);
		scoreboardLayout = (LinearLayout) leagueView
				.findViewById(R.id.scoreboard2);
		matchHomeLayout = (LinearLayout) leagueView.findViewById(R.id.home);
		matchAwayLayout = (LinearLayout) leagueView.findViewById(R.id.away);
		// Content is attached to the header views found in initViews, so this must run after
		// onCreateView.
		leagueHeader.addContent(leagueView);
		// 杯赛积分排名
		View cupView = LayoutInflater.from(activity).inflate(
				R.layout.match_detail_data2, null, false);
		cupRankingList = (NoScrollListview) cupView
				.findViewById(R.id.match_detail_date2_lv1);
		cupHeader.addContent(cupView);
		// 交往战绩排名
		View fightView = LayoutInflater.from(activity).inflate(
				R.layout.match_detail_data3, null, false);
		// Head-to-head section: one list, a footer row and five tally views; it has no
		// handicap-rate view, so fillStatistics is given null for it.
		fightFootView = (LinearLayout) fightView
				.findViewById(R.id.data3_foot_view);
		fightAllText = (TextView) fightView
				.findViewById(R.id.match_detail_date3_all);
		fightWinText = (TextView) fightView
				.findViewById(R.id.match_detail_date3_win);
		fightDrawText = (TextView) fightView
				.findViewById(R.id.match_detail_date3_draw);
		fightLoseText = (TextView) fightView
				.findViewById(R.id.match_detail_date3_lose);
		fightRateText = (TextView) fightView
				.findViewById(R.id.match_detail_date3_rate);

		fightHistoryList = (NoScrollListview) fightView
				.findViewById(R.id.match_detail_date3_lv1);

		fightHeader.addContent(fightView);
		// 近期战绩
		View matchView = LayoutInflater.from(activity).inflate(
				R.layout.match_detail_data4, null, false);
		// Recent-form section: a home block and an away block, each with its own list, footer,
		// tallies and handicap rate.
		matchHomeLayout2 = (LinearLayout) matchView.findViewById(R.id.home4);
		matchAwayLayout2 = (LinearLayout) matchView.findViewById(R.id.away4);
		matchHomeFootView = (LinearLayout) matchView
				.findViewById(R.id.data4_foot_view1);
		matchAwayFootView = (LinearLayout) matchView
				.findViewById(R.id.data4_foot_view2);
		matchHomeNameText = (TextView) matchView
				.findViewById(R.id.match_detail_date4_hn);
		matchAwayNameText = (TextView) matchView
				.findViewById(R.id.match_detail_date4_vn);
		matchHomeAllText = (TextView) matchView
				.findViewById(R.id.match_detail_date4_all);
		matchHomeWinText = (TextView) matchView
				.findViewById(R.id.match_detail_date4_win);
		matchHomeDrawText = (TextView) matchView
				.findViewById(R.id.match_detail_date4_draw);
		matchHomeLoseText = (TextView) matchView
				.findViewById(R.id.match_detail_date4_lose);
		matchHomeRateText = (TextView) matchView
				.findViewById(R.id.match_detail_date4_rate);
		matchHomePlatRateText = (TextView) matchView
				.findViewById(R.id.match_detail_date4_plat_rate);

		matchAwayAllText = (TextView) matchView
				.findViewById(R.id.match_detail_date4_all2);
		matchAwayWinText = (TextView) matchView
				.findViewById(R.id.match_detail_date4_win2);
		matchAwayDrawText = (TextView) matchView
				.findViewById(R.id.match_detail_date4_draw2);
		matchAwayLoseText = (TextView) matchView
				.findViewById(R.id.match_detail_date4_lose2);
		matchAwayRateText = (TextView) matchView
				.findViewById(R.id.match_detail_date4_rate2);
		matchAwayPlatRateText = (TextView) matchView
				.findViewById(R.id.match_detail_date4_plat_rate2);

		matchHomeList = (NoScrollListview) matchView
				.findViewById(R.id.match_detail_date4_lv1);
		matchAwayList = (NoScrollListview) matchView
				.findViewById(R.id.match_detail_date4_lv2);
		matchHeader.addContent(matchView);
		// 未来三场
		View futureView = LayoutInflater.from(activity).inflate(
				R.layout.match_detail_data5, null, false);
		// Future-matches section: home and away lists without a footer or tallies.
		futureHomeLayout = (LinearLayout) futureView.findViewById(R.id.home5);
		futureAwayLayout = (LinearLayout) futureView.findViewById(R.id.away5);
		futureHomeNameText = (TextView) futureView
				.findViewById(R.id.match_detail_date5_hn);
		futureAwayNameText = (TextView) futureView
				.findViewById(R.id.match_detail_date5_vn);
		futureHomeList = (NoScrollListview) futureView
				.findViewById(R.id.match_detail_date5_lv1);
		futureAwayList = (NoScrollListview) futureView
				.findViewById(R.id.match_detail_date5_lv2);
		futureHeader.addContent(futureView);

	}

	private void bindLeagueScore(MatchDataResponse.Data data) {
		// league_score is treated as a pair: index 0 feeds the home list and index 1 the away
		// list, so a non-empty list needs both entries or get(1) throws.
		if (data.league_score.get(0).size() > 0) {
			leagueHomeName.setVisibility(View.VISIBLE);
			matchHomeLayout.setVisibility(View.VISIBLE);
			leagueList.setVisibility(View.VISIBLE);
		} else {
			leagueHomeName.setVisibility(View.GONE);
			matchHomeLayout.setVisibility(View.GONE);
			leagueList.setVisibility(View.GONE);
		}

		if (data.league_score.get(1).size() > 0) {
			leagueAwayName.setVisibility(View.VISIBLE);
			matchAwayLayout.setVisibility(View.VISIBLE);
			leagueAwayList.setVisibility(View.VISIBLE);
		} else {
			leagueAwayName.setVisibility(View.GONE);
			matchAwayLayout.setVisibility(View.GONE);
			leagueAwayList.setVisibility(View.GONE);
		}

		// The scoreboard link is shown only when league_score_more is exactly 1.
		if (data.league_score_more == 1) {
			scoreboardLayout.setVisibility(View.VISIBLE);
		} else {
			scoreboardLayout.setVisibility(View.GONE);
		}
		leagueHomeName.setText(activity.getMatch().hn);
		leagueAwayName.setText(activity.getMatch().vn);
		// The adapters start empty; updateLeagueScore gives them their rows after all sections are
		// bound.
		leagueAdapter = new LeagueScoreAdapter(activity);
		leagueList.setAdapter(leagueAdapter);
		leagueAwayAdapter = new LeagueScoreAdapter(activity);
		leagueAwayList.setAdapter(leagueAwayAdapter);
		scoreboardLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				openLeagueRanking();
			}
		});
	}

	private void openLeagueRanking() {
		Intent intent = new Intent();
		intent.setClass(activity, LeagueRankingAcivity.class);
		// The ranking screen receives the match id, both team ids and the lib flag as extras.
		intent.putExtra("mid", activity.getMatch().mid);
		intent.putExtra("hid", activity.getMatch().hid);
		intent.putExtra("vid", activity.getMatch().vid);
		intent.putExtra("is_lib", activity.isLib());
		activity.startActivity(intent);
	}

	private void bindCupRanking(MatchDataResponse.Data data) {
		// Created empty; updateCupRanking passes the whole cup_ranking list to it.
		cupAdapter = new CupRankingAdapter(activity);
		cupRankingList.setAdapter(cupAdapter);
	}

	private void bindFightHistory(MatchDataResponse.Data data) {
		// The whole fight_history list later goes into this one adapter, shown from the home
		// team's side.
		fightAdapter = new FightHistoryAdapter(activity, activity.getMatch());
		fightHistoryList.setAdapter(fightAdapter);
	}

	private void bindMatchHistory(MatchDataResponse.Data data) {
		if (matchData.match_history.size() != 0) {
			// As with league_score, index 0 holds the home team's recent matches and index 1 the
			// away team's, and either block is hidden when its list is empty.
			if (matchData.match_history.get(0).size() > 0) {
				matchHomeNameText.setVisibility(View.VISIBLE);
				matchHomeLayout2.setVisibility(View.VISIBLE);
				matchHomeFootView.setVisibility(View.VISIBLE);
				matchHomeList.setVisibility(View.VISIBLE);
			} else {
				matchHomeNameText.setVisibility(View.GONE);
				matchHomeLayout2.setVisibility(View.GONE);
				matchHomeFootView.setVisibility(View.GONE);
				matchHomeList.setVisibility(View.GONE);
			}

			if (matchData.match_history.get(1).size() > 0) {
				matchAwayNameText.setVisibility(View.VISIBLE);
				matchAwayLayout2.setVisibility(View.VISIBLE);
				matchAwayFootView.setVisibility(View.VISIBLE);
				matchAwayList.setVisibility(View.VISIBLE);
			} else {
				matchAwayNameText.setVisibility(View.GONE);
				matchAwayLayout2.setVisibility(View.GONE);
				matchAwayFootView.setVisibility(View.GONE);
				matchAwayList.setVisibility(View.GONE);
			}
		}
		matchHomeNameText.setText(activity.getMatch().hn);
		matchAwayNameText.setText(activity.getMatch().vn);
		matchHomeAdapter = new FightHistoryAdapter(activity, activity.getMatch());
		matchHomeList.setAdapter(matchHomeAdapter);
		matchAwayAdapter = new FightHistoryAdapter(activity, activity.getMatch());
		matchAwayList.setAdapter(matchAwayAdapter);
	}

	private void bindFutureMatches(MatchDataResponse.Data data) {
		if (matchData.future_three_match.size() != 0) {
			// Index 0 is the home team's upcoming matches and index 1 the away team's.
			if (matchData.future_three_match.get(0).size() > 0) {
				futureHomeNameText.setVisibility(View.VISIBLE);
				futureHomeLayout.setVisibility(View.VISIBLE);
				futureHomeList.setVisibility(View.VISIBLE);
			} else {
				futureHomeNameText.setVisibility(View.GONE);
				futureHomeLayout.setVisibility(View.GONE);
				futureHomeList.setVisibility(View.GONE);
			}

			if (matchData.future_three_match.get(1).size() > 0) {
				futureAwayNameText.setVisibility(View.VISIBLE);
				futureAwayLayout.setVisibility(View.VISIBLE);
				futureAwayList.setVisibility(View.VISIBLE);
			} else {
				futureAwayNameText.setVisibility(View.GONE);
				futureAwayLayout.setVisibility(View.GONE);
				futureAwayList.setVisibility(View.GONE);
			}
		}
		futureHomeNameText.setText(activity.getMatch().hn);
		futureAwayNameText.setText(activity.getMatch().vn);
		// MatchHistoryAdapter, not FightHistoryAdapter, renders the upcoming fixtures.
		futureHomeAdapter = new MatchHistoryAdapter(activity, activity.getMatch());
		futureHomeList.setAdapter(futureHomeAdapter);

		futureAwayAdapter = new MatchHistoryAdapter(activity, activity.getMatch());
		futureAwayList.setAdapter(futureAwayAdapter);
	}

	private void updateLeagueScore() {

		// Nothing is filled when the activity has no match.
		if (activity.getMatch() != null
				&& matchData.league_score.size() != 0) {
			leagueAdapter
					.setLeagueScores(matchData.league_score.get(0));
			// The height is set after the adapter has its rows and before notifyDataSetChanged.
			ListViewUtil.setListViewHeight(leagueList, 2);
			leagueAdapter.notifyDataSetChanged();

			leagueAwayAdapter.setLeagueScores(matchData.league_score
					.get(1));
			ListViewUtil.setListViewHeight(leagueAwayList, 2);
			leagueAwayAdapter.notifyDataSetChanged();
		}
	}

	private void updateCupRanking() {

		if (activity.getMatch() != null
				&& matchData.cup_ranking.size() != 0) {
			cupAdapter.setData(matchData.cup_ranking);
			ListViewUtil.setListViewHeight(cupRankingList, 2);
			cupAdapter.notifyDataSetChanged();
		}
	}

	private void updateFightHistory() {

		if (activity.getMatch() != null
				&& matchData.fight_history.size() != 0) {
			// Head-to-head rows are always shown from the home team's side.
			fightAdapter.setHomeView(true);
			fightAdapter
					.setFightHistory(matchData.fight_history);
			ListViewUtil.setListViewHeight(fightHistoryList, 2);
			fightAdapter.notifyDataSetChanged();
			// The footer colour follows the parity of the row count: an even count such as 4 gives
			// color_F4F4F4, an odd count such as 5 gives color_E5E5E5.
			if (fightAdapter.getCount() % 2 == 0) {
				fightFootView.setBackgroundColor(activity.getResources()
						.getColor(R.color.color_F4F4F4));
			} else {
				fightFootView.setBackgroundColor(activity.getResources()
						.getColor(R.color.color_E5E5E5));
			}
			// Counted from the home team's id; with a null handicap view only the totals and the
			// win rate are written.
			fillStatistics(fightAllText, fightWinText, fightDrawText,
					fightLoseText, fightRateText, null,
					matchData.fight_history, activity.getMatch().hid);
		}
	}

	private void updateMatchHistory() {

		if (activity.getMatch() != null
				&& matchData.match_history.size() != 0) {
			// Index 0 is shown from the home side and index 1 from the away side, matching the
			// team ids passed to fillStatistics below.
			matchHomeAdapter.setHomeView(true);
			matchHomeAdapter.setFightHistory(matchData.match_history
					.get(0));
			ListViewUtil.setListViewHeight(matchHomeList, 2);
			matchHomeAdapter.notifyDataSetChanged();

			matchAwayAdapter.setHomeView(false);
			matchAwayAdapter
					.setFightHistory(matchData.match_history.get(1));
			ListViewUtil.setListViewHeight(matchAwayList, 2);
			matchAwayAdapter.notifyDataSetChanged();

			// Each footer takes its colour from its own list's row count, so the two footers may
			// differ.
			if (matchHomeAdapter.getCount() % 2 == 0) {
				matchHomeFootView.setBackgroundColor(activity.getResources()
						.getColor(R.color.color_F4F4F4));
			} else {
				matchHomeFootView.setBackgroundColor(activity.getResources()
						.getColor(R.color.color_E5E5E5));
			}

			if (matchAwayAdapter.getCount() % 2 == 0) {
				matchAwayFootView.setBackgroundColor(activity.getResources()
						.getColor(R.color.color_F4F4F4));
			} else {
				matchAwayFootView.setBackgroundColor(activity.getResources()
						.getColor(R.color.color_E5E5E5));
			}
			// Home tallies are counted against hid and away tallies against vid, each with its
			// handicap rate.
			fillStatistics(matchHomeAllText, matchHomeWinText,
					matchHomeDrawText, matchHomeLoseText, matchHomeRateText,
					matchHomePlatRateText, matchData.match_history.get(0),
					activity.getMatch().hid);
			fillStatistics(matchAwayAllText, matchAwayWinText,
					matchAwayDrawText, matchAwayLoseText, matchAwayRateText,
					matchAwayPlatRateText,
					matchData.match_history.get(1),
					activity.getMatch().vid);
		}
	}

	private void updateFutureMatches() {

		if (activity.getMatch() != null
				&& matchData.future_three_match.size() != 0) {
			// No height adjustment or footer colouring is done for this section.
			futureHomeAdapter
					.setMatches(matchData.future_three_match.get(0));
			futureHomeAdapter.setHomeTeamMode(true);
			futureHomeAdapter.notifyDataSetChanged();

			futureAwayAdapter
					.setMatches(matchData.future_three_match.get(1));
			futureAwayAdapter.setHomeTeamMode(false);
			futureAwayAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 统计指定球队的胜平负场次、胜率及让球胜率
	 */
	private void fillStatistics(TextView rateAllText, TextView rateWinText,
			TextView rateDrawText, TextView rateLoseText,
			TextView rateRateText, TextView ratePlatRateText,
			ArrayList<MatchDataResponse.FightHistory> matches,
			String currentTeamId) {
		// The pattern gives one decimal place with at least one integer digit, for example 0.4286
		// times 100 formats as "42.9" and 0 as "0.0".
		DecimalFormat df = new DecimalFormat("##0.0");
		int rateWinCount = 0;
		int rateDrawCount = 0;
		int rateLoseCount = 0;
		int rateAllWinCount = 0;
		int rateAllLoseCount = 0;
		// Each score must be two integers joined by a dash, home goals first; anything else makes
		// parseInt or the array index throw.
		for (int i = 0; i < matches.size(); i++) {
			String[] teamScores = matches.get(i).getMatch_score().split("-", -1);
			// As the home team, 2-1 counts as a win; as the visitor, the same 2-1 counts as a
			// loss. A match in which the team appears on neither side adds to the total but to
			// none of the three tallies.
			if (currentTeamId.equals(matches.get(i).getHome_team_id())) {
				if (Integer.parseInt(teamScores[0]) > Integer
						.parseInt(teamScores[1])) {
					rateWinCount++;
				} else if (Integer.parseInt(teamScores[0]) == Integer
						.parseInt(teamScores[1])) {
					rateDrawCount++;
				} else if (Integer.parseInt(teamScores[0]) < Integer
						.parseInt(teamScores[1])) {
					rateLoseCount++;
				}
			} else if (currentTeamId.equals(matches.get(i).getVisit_team_id())) {
				if (Integer.parseInt(teamScores[0]) > Integer
						.parseInt(teamScores[1])) {
					rateLoseCount++;
				} else if (Integer.parseInt(teamScores[0]) == Integer
						.parseInt(teamScores[1])) {
					rateDrawCount++;
				} else if (Integer.parseInt(teamScores[0]) < Integer
						.parseInt(teamScores[1])) {
					rateWinCount++;
				}
			}
			// rateAllLoseCount counts every match whose handicap result is non-empty, and
			// rateAllWinCount only those equal to "赢". For example, two "赢", one other value and
			// one empty give 2 out of 3, which is "66.7%".
			if ("赢".equals(matches.get(i).rangqiu_spf)) {
				rateAllWinCount++;
				rateAllLoseCount++;
			} else if (matches.get(i).rangqiu_spf == null
					|| "".equals(matches.get(i).rangqiu_spf)) {

			} else {
				rateAllLoseCount++;
			}

		}

		// The total is the full list size, including matches where the team matched neither id.
		rateAllText.setText(new StringBuilder().append(matches.size())
				.toString());
		rateWinText
				.setText(new StringBuilder().append(rateWinCount).toString());
		rateDrawText.setText(new StringBuilder().append(rateDrawCount)
				.toString());
		rateLoseText.setText(new StringBuilder().append(rateLoseCount)
				.toString());
		rateLoseText.setText(new StringBuilder().append(rateLoseCount)
				.toString());
		// Win rate is wins over the full list, for example 3 of 7 gives "42.9%"; an empty list
		// shows "0.0%" instead of dividing by zero.
		rateRateText.setText(new StringBuilder()
				.append(df.format(matches.size() == 0 ? 0 : (float) rateWinCount / (float) matches.size()
						* 100)).append("%").toString());
		// Only the recent-form blocks pass a view here; head-to-head passes null.
		if (ratePlatRateText != null) {
			ratePlatRateText.setText(new StringBuilder()
					.append(df.format(rateAllLoseCount == 0 ? 0 : (float) rateAllWinCount
							/ (float) rateAllLoseCount * 100)).append("%")
					.toString());
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler createHandler() {
		// Each call replaces the handler field with a new Handler bound to the calling thread's
		// looper and returns it.
		handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				super.handleMessage(message);
				switch (message.what) {
				// Success: refreshRunnable is queued behind this message, the pull header is reset
				// and every section is expanded.
				case 1:
					handler.postDelayed(refreshRunnable, 0L);
					refreshView.resetHeader();
					setLoadingState(((Boolean) message.obj).booleanValue());
					break;
				// Error: the fragment's own dataLoaded stays false, but the activity is still
				// marked loaded and moves on to its current tab, so one failing tab does not stop
				// the rest.
				case 2:
					activity.dataLoaded = true;
					activity.loadCurrentTab();
					refreshView.resetHeader();
					RefreshHeaderHelper.removeRefreshHeader(loadingView,
							loadingHandle);
					break;
				default:
					break;
				}
			}
		};
		return handler;
	}

	/**
	 * When the request id is null or empty nothing is requested and no loading header is removed.
	 */
	private void loadMatchData(boolean isRefresh,
			final String requestId, final boolean loadMore) {

		// Requests are issued only for a non-empty id from the activity, with its lib flag;
		// isRefresh goes to the task, while loadMore travels in msg.obj to setLoadingState.
		if (requestId == null || "".equals(requestId)) {
			return;
		}
		MatchDataTask mdt = new MatchDataTask(activity, isRefresh,
				requestId, activity.isLib()) {

			@Override
			protected void onSuccess(MatchDataResponse responseInfo) {
				// A non-zero code shows the server message in the empty-data view and keeps the
				// previous matchData.
				if (responseInfo.code != 0) {
					noneDataView.setVisibility(View.VISIBLE);
					noneDataView.showMessage(responseInfo.message);
					Message msg = createHandler().obtainMessage();
					msg.what = 2;
					createHandler().sendMessage(msg);
				} else {
					noneDataView.setVisibility(View.GONE);
					// matchData is replaced before the message is sent, so refreshRunnable builds
					// from this response.
					matchData = responseInfo.data;
					Message msg = createHandler().obtainMessage();
					msg.what = 1;
					msg.obj = loadMore;
					createHandler().sendMessage(msg);
				}
			}

			@Override
			protected void showLoadingView() {
				RefreshHeaderHelper.removeRefreshHeader(loadingView,
						loadingHandle);
				activity.dismissProgress();
				refreshView.completeRefresh(TimeFormatter.now());
				refreshView.resetHeader();
			}

		};
		mdt.execute();
	}

	private void setLoadingState(boolean isRefresh) {
		// Every section header is expanded so the newly filled lists are visible.
		leagueHeader.setExpanded(true);
		cupHeader.setExpanded(true);
		fightHeader.setExpanded(true);
		matchHeader.setExpanded(true);
		futureHeader.setExpanded(true);
	}

	@Override
	public void onPullDown(MyPullToRefreshView refreshView) {
	}

	@Override
	public void onPullUp(MyPullToRefreshView refreshView) {
	}

	@Override
	public void onRefreshComplete(MyPullToRefreshView refreshView) {
		// A finished pull gesture fetches the same request id again, with loadMore set to true.
		loadMatchData(false, activity.getRequestId(), true);
	}

	@Override
	public void onLoadMore(MyPullToRefreshView refreshView) {
	}

	@Override
	public void onRefresh(MyPullToRefreshView refreshView) {
		// Only the loading header is removed here; the new request is started from
		// onRefreshComplete.
		RefreshHeaderHelper.removeRefreshHeader(loadingView, loadingHandle);
	}
}
