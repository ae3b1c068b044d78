/*
 * Loads the basketball analysis data for one match and shows it as five collapsible sections:
 * league standings, panlu splits, head-to-head history, recent form and upcoming games.
 * loadMatchData runs a BasketballMatchDataTask. Its onSuccess stores result.data in basketballData
 * and sends what=1, or what=2 on a non-zero code, to the Handler built by initHandler. On what=1,
 * refreshRunnable first calls showSections, which sets section visibility and builds fresh
 * adapters, and then refreshAll, which fills those adapters. It does this right away if the tab is
 * visible, and otherwise setUserVisibleHint does it later. The flags dataLoaded, visibleToUser,
 * activityCreated and sectionsShown, plus the host activity's dataLoaded, decide whether each
 * lifecycle callback loads, redraws or only removes the loading header.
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
import com.jalvirex.caipiao.adapter.BasketballMatchListAdapter;
import com.jalvirex.caipiao.adapter.BasketballSplitStatsAdapter;
import com.jalvirex.caipiao.adapter.BasketballStandingsAdapter;
import com.jalvirex.caipiao.adapter.MatchDetailAdapter;
import com.jalvirex.caipiao.commons.util.ListViewUtil;
import com.jalvirex.caipiao.commons.util.RefreshHeaderHelper;
import com.jalvirex.caipiao.commons.util.TabStateStore;
import com.jalvirex.caipiao.commons.util.TimeFormatter;
import com.jalvirex.caipiao.task.BasketballMatchDataTask;
import com.jalvirex.caipiao.response.MatchDataBasketballResponse;
import com.jalvirex.caipiao.ui.LeagueRankingAcivity;
import com.jalvirex.caipiao.ui.MatchBasketballDetailFragmentActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Registers itself as the pull-to-refresh listener and the scroll listener in findViews. Only
 * onRefreshComplete and onRefresh do any work.
 */
public class BasketballMatchDetailFragment extends Fragment implements MyPullToRefreshView.RefreshListener,
                                                                TopScrollView.ScrollListener {
    /**
     * Inflated in onCreateView. Every view lookup in findViews is made from it.
     */
    private View                   rootView;
    /**
     * Set to true only by refreshRunnable after a successful load. It stays false after an error
     * response, so the next onResume or visibility change while shown loads again.
     */
    private boolean                dataLoaded        = false;
    private MyPullToRefreshView    refreshView;
    /**
     * Replaced on each load that returns code 0. Lists such as league_score hold two halves: index
     * 0 is paired with home_name/home_id and index 1 with away_name/away_id.
     */
    private MatchDataBasketballResponse.DataBasketball basketballData;
    
    /**
     * These widgets are named "home" but are given the away team's name and data. See
     * bindLeagueScore and refreshLeagueScore.
     */
    private TextView               leagueHomeNameText, visitorNameText;
    private NoScrollListview       leagueHomeList, leagueAwayList;
    
    private TextView               panluHomeNameText, panluAwayNameText;
    private NoScrollListview       panluHomeList, panluAwayList;
    
    private NoScrollListview       fightHistoryList;
    
    private NoScrollListview       matchHomeList, matchAwayList;
    
    private NoScrollListview       futureHomeList, futureAwayList;
    
    /**
     * Footer rows under the split and history lists. Their background is picked from the row
     * count's parity in the refresh methods.
     */
    private LinearLayout           panluHomeFoot, panluAwayFoot;
    private LinearLayout           fightFoot;
    private LinearLayout           matchHomeFoot, matchAwayFoot;
    
    /**
     * The twelve per-team cells of the panlu table, filled by fillOddsRow from one comma-separated
     * string.
     */
    private TextView               panluHomeText1;
    private TextView               panluHomeText3;
    private TextView               panluHomeText4;
    private TextView               panluHomeText5;
    private TextView               panluHomeText6;
    private TextView               panluHomeText7;
    private TextView               panluHomeText8;
    private TextView               panluHomeText9;
    private TextView               panluHomeText2;
    private TextView               panluHomeText10;
    private TextView               panluHomeText11;
    private TextView               panluHomeText12;
    
    private TextView               panluAwayText1;
    private TextView               panluAwayText2;
    private TextView               panluAwayText3;
    private TextView               panluAwayText4;
    private TextView               panluAwayText5;
    private TextView               panluAwayText6;
    private TextView               panluAwayText7;
    private TextView               panluAwayText8;
    private TextView               panluAwayText9;
    private TextView               panluAwayText10;
    private TextView               panluAwayText11;
    private TextView               panluAwayText12;
    
    /**
     * Head-to-head summary cells: total, wins, losses and win rate, filled by fillRecordStats.
     */
    private TextView               fightAllText, fightWinText, fightLoseText, fightRateText;
    
    private TextView               matchHomeNameText, matchAwayNameText;
    private TextView               matchHomeAllText, matchHomeWinText, matchHomeLoseText, matchHomeRateText, matchHomePlatRateText;
    private TextView               matchAwayAllText, matchAwayWinText, matchAwayLoseText, matchAwayRateText, matchAwayPlatRateText;
    
    private TextView               futureHomeNameText, futureAwayNameText;
    
    /**
     * Created again on every showSections pass in the bind methods. They are null until the first
     * successful load, so the refresh methods must run after showSections.
     */
    private BasketballStandingsAdapter  leagueHomeAdapter, leagueAwayAdapter;
    private BasketballSplitStatsAdapter  panluHomeAdapter, panluAwayAdapter;
    private BasketballMatchListAdapter  fightAdapter;
    private BasketballMatchListAdapter  matchHomeAdapter, matchAwayAdapter;
    private MatchDetailAdapter  futureHomeAdapter, futureAwayAdapter;
    
    private TextView               focusText;
    private TopScrollView          topScrollView;
    
    private MyNoneDataView         noneDataView;
    
    /**
     * Handle returned by RefreshHeaderHelper.attachRefreshHeader. Every removeRefreshHeader call
     * passes it back along with loadingView.
     */
    private View                   loadingHandle;
    
    /**
     * This fragment's page position, read from the "key" argument. onResume compares it with
     * activity.currentPage.
     */
    private int                    tabIndex;
    
    /**
     * Set in onActivityCreated. Before that, setUserVisibleHint cannot start a load, because the
     * activity reference and the data views do not exist yet.
     */
    private boolean                activityCreated   = false;
    /**
     * Mirrors the last setUserVisibleHint value. refreshRunnable reads it to choose between
     * drawing the sections now and deferring until the tab is shown.
     */
    private boolean                visibleToUser     = false;
    /**
     * Reset to false by refreshRunnable after each load. This ensures that new data is drawn once,
     * either by refreshRunnable itself or by the next setUserVisibleHint(true).
     */
    private boolean                sectionsShown     = false;
    
    /**
     * Collapsible section containers. initDataViews adds each section's content to one of them,
     * and setRowsLoading expands them all.
     */
    private MyLayout               leagueHead, panluHead, fightHead, matchHead, futureHead;
    private LinearLayout           fightContent;
    /**
     * Divider rows, hidden and shown together with their section heads.
     */
    private LinearLayout           leagueLine, panluLine, fightLine, matchLine, futureLine;
    private LinearLayout           loadingView;
    private LinearLayout           leagueScoreboard;
    
    private LinearLayout           leagueHomeLayout, leagueAwayLayout;
    private LinearLayout           panluHomeLayout, panluAwayLayout;
    private LinearLayout           matchHomeLayout, matchAwayLayout;
    private LinearLayout           futureHomeLayout, futureAwayLayout;
    
    /**
     * Stores the page index under "key", which onCreateView reads back into tabIndex. Example:
     * newInstance(3) gives a fragment with tabIndex 3.
     */
    public static final Fragment newInstance(int index) {
        Fragment f = new BasketballMatchDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("key", index);
        f.setArguments(bundle);
        return f;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.match_detail_basketball_view2, container, false);
        // Must run before onActivityCreated, because initDataViews adds content to the heads found
        // here.
        findViews();
        tabIndex = getArguments().getInt("key");
        
        return rootView;
    }
    
    @Override
    public void onDestroyView() {
        // Clears the adapter lists that are still attached when the view is torn down. Each one is
        // null-checked because the adapters exist only after a successful load has run
        // showSections.
        if(futureHomeAdapter!=null){futureHomeAdapter.clearList();}
        if(futureAwayAdapter!=null){futureAwayAdapter.clearList();}
        if(fightAdapter!=null){fightAdapter.clear();}
        
        if(leagueHomeAdapter!=null){leagueHomeAdapter.clear();}
        if(panluHomeAdapter!=null){panluHomeAdapter.clear();}
        if(panluAwayAdapter!=null){panluAwayAdapter.clear();}
        super.onDestroyView();
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Cached here and used by every later callback, including onResume. The cast requires the
        // host to be MatchBasketballDetailFragmentActivity.
        activity = (MatchBasketballDetailFragmentActivity) getActivity();
        initDataViews();
        // Marks the activity's data as not loaded. refreshRunnable, or the what=2 handler case,
        // sets it back to true when a request finishes.
        activity.dataLoaded = false;
        activityCreated = true;
        // Covers the case where the tab became visible before the activity existed. The loading
        // header is attached only when the refresh view's state is 2.
        if(visibleToUser && refreshView.getRefreshState()==2){
            loadingHandle = RefreshHeaderHelper.attachRefreshHeader(activity, loadingView);
        }
    }
    
    @Override
    public void onResume() {
        // The first branch loads when the tab is showing but has no data yet. This also covers a
        // visibility hint that arrived before activityCreated was set. The later branches only
        // consult TabStateStore through refreshIfVisible.
        if(visibleToUser && !dataLoaded){
            loadMatchData(false, activity.getRequestId(), false);
        }else if(TabStateStore.getStoppedPage() == 14){
            refreshIfVisible();
        }else if((activity.currentPage == tabIndex) && TabStateStore.getStoppedPage() != 14){
            refreshIfVisible();
        }
        super.onResume();
    }
    
    private void refreshIfVisible() {
        // Reloads only when TabStateStore reports tab 14 as pending and isLib() returns
        // false. The store is reset before the request goes out.
        boolean userVisible = TabStateStore.needsRefresh(14);
        if (userVisible && !activity.isLib()) {
            TabStateStore.setPendingTabs(false);
            TabStateStore.setState(14, 1);
            loadMatchData(false, activity.getRequestId(), false);
        }
    }
    
    @Override
    public void onPause() {
        super.onPause();
    }
    
    @Override
    public void onStop() {
        // Records page 14 as stopped only when the app itself went to the background. onResume
        // checks this through TabStateStore.getStoppedPage.
        if (!activity.isAppForeground()) {
            TabStateStore.markStopped(14);
        }
        super.onStop();
    }
    
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // With data already loaded, becoming visible checks for a pending reload. It then either
        // draws sections that were deferred while hidden, or just removes the loading header.
        if(isVisibleToUser){
            if(dataLoaded){
                refreshIfVisible();
                if(!sectionsShown){
                    // messageHandler is non-null here, because dataLoaded becomes true only inside
                    // refreshRunnable, which that handler runs. The 1 ms delay defers the drawing
                    // to a later message on the main thread.
                    messageHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showSections();
                            refreshAll();
                            RefreshHeaderHelper.removeRefreshHeader(loadingView, loadingHandle);
                        }
                    }, 1);
                    // Set right after posting, not inside the Runnable, so a second visibility
                    // hint before it runs does not queue another redraw.
                    sectionsShown = true;
                }else{
                    RefreshHeaderHelper.removeRefreshHeader(loadingView, loadingHandle);
                }
            }else if(activityCreated){ 
                if(refreshView.getRefreshState()==2){
                    loadingHandle = RefreshHeaderHelper.attachRefreshHeader(activity, loadingView);
                }
                
                loadMatchData(false, activity.getRequestId(), false);
            }
            visibleToUser = true;
        }else{
            visibleToUser = false;
        }
    }
    
    /**
     * Host activity. It supplies the match detail, request id, isLib flag, dataLoaded flag and
     * loadCurrentTab.
     */
    private MatchBasketballDetailFragmentActivity activity;
    /**
     * Null until the first response arrives. Each initHandler call replaces it with a new Handler.
     */
    private Handler messageHandler;
    /**
     * Runs on the main thread after a successful load (handler case 1). It draws the sections only
     * if the tab is visible. Otherwise it leaves sectionsShown false so that setUserVisibleHint
     * draws them later.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            sectionsShown = false;
            if(visibleToUser){
                showSections();
                refreshAll();
                sectionsShown = true;
            }else if(refreshView.getRefreshState()==2){
                loadingHandle = RefreshHeaderHelper.attachRefreshHeader(activity, loadingView);
            }
            dataLoaded = true;
            // Both flags are set before loadCurrentTab, so the activity sees this tab's data as
            // loaded when it continues.
            activity.dataLoaded = true;
            activity.loadCurrentTab();
        }
    };

    /**
     * Looks up the fixed parts of the main layout and registers this fragment as the listener for
     * pull-to-refresh and scrolling.
     */
    private void findViews(){
        leagueHead = (MyLayout) rootView.findViewById(R.id.match_detail_class2_head1);
        panluHead = (MyLayout) rootView.findViewById(R.id.match_detail_class2_head2);
        fightHead = (MyLayout) rootView.findViewById(R.id.match_detail_class2_head3);
        matchHead = (MyLayout) rootView.findViewById(R.id.match_detail_class2_head4);
        futureHead = (MyLayout) rootView.findViewById(R.id.match_detail_class2_head5);
        fightContent = (LinearLayout) rootView.findViewById(R.id.match_detail_class2_content);
        
        leagueLine = (LinearLayout) rootView.findViewById(R.id.line_21);
        panluLine = (LinearLayout) rootView.findViewById(R.id.line_22);
        fightLine = (LinearLayout) rootView.findViewById(R.id.line_23);
        matchLine = (LinearLayout) rootView.findViewById(R.id.line_24);
        futureLine = (LinearLayout) rootView.findViewById(R.id.line_25);
        
        loadingView = (LinearLayout) rootView.findViewById(R.id.loading);
        
        refreshView = (MyPullToRefreshView) rootView.findViewById(R.id.home_schedule_listview_refreshview2);
        refreshView.setListener(this);
        focusText = (TextView) rootView.findViewById(R.id.focuse);
        topScrollView = (TopScrollView) rootView.findViewById(R.id.match_detail_scroll);
        topScrollView.setScrollListener(this);
        
        noneDataView = (MyNoneDataView) rootView.findViewById(R.id.none_view);
    }
    
    /**
     * Decides each section's visibility from basketballData and calls the matching bind method,
     * which creates new adapters. The two-sided sections read get(0) and get(1) whenever the list
     * is non-empty, so a non-empty list must have at least two halves.
     */
    private void showSections(){
        MatchDataBasketballResponse.DataBasketball data = basketballData;
        if(data.league_score!=null && data.league_score.size()>0){
            // A section is hidden when both halves are empty. Example: league_score = [[], []]
            // hides the league head and line, while [[row], []] shows the section with only one
            // side visible.
            if(data.league_score.get(0).size()==0 && data.league_score.get(1).size()==0){
                leagueHead.setVisibility(View.GONE);
                leagueLine.setVisibility(View.GONE);
            }else{
                leagueHead.setVisibility(View.VISIBLE);
                leagueHead.setTitle("联赛积分排名");
                leagueLine.setVisibility(View.VISIBLE);
                bindLeagueScore(data);
            }
        }else {
            leagueHead.setVisibility(View.GONE);
            leagueLine.setVisibility(View.GONE);
        }
        if( data.panlu != null && data.panlu.size() > 0 ){
            if(data.panlu.get(0).size()==0 && data.panlu.get(1).size()==0){
                panluHead.setVisibility(View.GONE);
                panluLine.setVisibility(View.GONE);
            }else{
                panluLine.setVisibility(View.VISIBLE);
                panluHead.setVisibility(View.VISIBLE);
                panluHead.setTitle("联赛盘路走势");
                bindPanlu(data);
            }
        }else{
            panluHead.setVisibility(View.GONE);
            panluLine.setVisibility(View.GONE);
        }
        // Head-to-head is a single list, not a pair of halves. Any non-empty list shows the
        // section.
        if( data.fight_history != null && data.fight_history.size() > 0 ) {
            fightLine.setVisibility(View.VISIBLE);
            fightHead.setVisibility(View.VISIBLE);
            fightHead.setTitle("交往战绩");
            bindFightHistory(data);
        }else{
            fightHead.setVisibility(View.GONE);
            fightLine.setVisibility(View.GONE);
        }
        if( data.match_history != null && data.match_history.size() > 0 ) {
            if(data.match_history.get(0).size()==0 && data.match_history.get(1).size()==0){
                matchHead.setVisibility(View.GONE);
                matchLine.setVisibility(View.GONE);
            }else{
                matchLine.setVisibility(View.VISIBLE);
                matchHead.setVisibility(View.VISIBLE);
                matchHead.setTitle("近期战绩");
                bindMatchHistory(data);
            }
        }else{
            matchHead.setVisibility(View.GONE);
            matchLine.setVisibility(View.GONE);
        }
        if( data.future_match != null && data.future_match.size() > 0 ){
            if(data.future_match.get(0).size()==0 && data.future_match.get(1).size()==0){
                futureHead.setVisibility(View.GONE);
                futureLine.setVisibility(View.GONE);
            }else{
                futureLine.setVisibility(View.VISIBLE);
                futureHead.setVisibility(View.VISIBLE);
                futureHead.setTitle("未来三场");
                bindFutureMatch(data);
            }
        }else{
            futureHead.setVisibility(View.GONE);
            futureLine.setVisibility(View.GONE);
        }
    }
    
    /**
     * Fills the adapters created by showSections. It must always follow a showSections call on the
     * same data, or the adapters may be null or out of date.
     */
    private void refreshAll(){
        refreshLeagueScore();
        refreshFightHistory();
        refreshMatchHistory();
        refreshPanlu();
        refreshFutureMatch();
        RefreshHeaderHelper.removeRefreshHeader(loadingView, loadingHandle);
    }
    
    /**
     * Inflates the five section bodies, each without a parent, and attaches each to its head with
     * addContent. It needs activity, so it runs in onActivityCreated after findViews.
     */
    private void initDataViews(){
        View leagueView = LayoutInflater.from(activity).inflate(R.layout.match_detail_basketball_data1, null, false);
        leagueHomeNameText = (TextView) leagueView.findViewById(R.id.match_detail_date1_hn);
        visitorNameText = (TextView) leagueView.findViewById(R.id.match_detail_date1_vn);
        leagueHomeList = (NoScrollListview) leagueView.findViewById(R.id.match_detail_date1_lv1);
        leagueAwayList = (NoScrollListview) leagueView.findViewById(R.id.match_detail_date1_lv2);
        leagueScoreboard = (LinearLayout) leagueView.findViewById(R.id.scoreboard2);
        leagueHomeLayout = (LinearLayout) leagueView.findViewById(R.id.home);
        leagueAwayLayout = (LinearLayout) leagueView.findViewById(R.id.away);
        leagueHead.addContent(leagueView);
        
        View panluView = LayoutInflater.from(activity).inflate(R.layout.match_detail_basketball_data2, null, false);
        panluHomeText1 = (TextView) panluView.findViewById(R.id.match_detail_tv11);
        panluHomeText2 = (TextView) panluView.findViewById(R.id.match_detail_tv12);
        panluHomeText3 = (TextView) panluView.findViewById(R.id.match_detail_tv13);
        panluHomeText4 = (TextView) panluView.findViewById(R.id.match_detail_tv14);
        panluHomeText5 = (TextView) panluView.findViewById(R.id.match_detail_tv15);
        panluHomeText6 = (TextView) panluView.findViewById(R.id.match_detail_tv16);
        panluHomeText7 = (TextView) panluView.findViewById(R.id.match_detail_tv17);
        panluHomeText8 = (TextView) panluView.findViewById(R.id.match_detail_tv18);
        panluHomeText9 = (TextView) panluView.findViewById(R.id.match_detail_tv19);
        panluHomeText10 = (TextView) panluView.findViewById(R.id.match_detail_tv110);
        panluHomeText11 = (TextView) panluView.findViewById(R.id.match_detail_tv111);
        panluHomeText12 = (TextView) panluView.findViewById(R.id.match_detail_tv112);
        
        panluAwayText1 = (TextView) panluView.findViewById(R.id.match_detail_tv21);
        panluAwayText2 = (TextView) panluView.findViewById(R.id.match_detail_tv22);
        panluAwayText3 = (TextView) panluView.findViewById(R.id.match_detail_tv23);
        panluAwayText4 = (TextView) panluView.findViewById(R.id.match_detail_tv24);
        panluAwayText5 = (TextView) panluView.findViewById(R.id.match_detail_tv25);
        panluAwayText6 = (TextView) panluView.findViewById(R.id.match_detail_tv26);
        panluAwayText7 = (TextView) panluView.findViewById(R.id.match_detail_tv27);
        panluAwayText8 = (TextView) panluView.findViewById(R.id.match_detail_tv28);
        panluAwayText9 = (TextView) panluView.findViewById(R.id.match_detail_tv29);
        panluAwayText10 = (TextView) panluView.findViewById(R.id.match_detail_tv210);
        panluAwayText11 = (TextView) panluView.findViewById(R.id.match_detail_tv211);
        panluAwayText12 = (TextView) panluView.findViewById(R.id.match_detail_tv212);
        
        panluHomeFoot = (LinearLayout) panluView.findViewById(R.id.data4_foot_view1);
        panluAwayFoot = (LinearLayout) panluView.findViewById(R.id.data4_foot_view2);
        // The panlu layout reuses the same ids as the league layout, such as match_detail_date1_hn
        // and home. Lookups are scoped to panluView, so they resolve to the panlu copies.
        panluHomeNameText = (TextView) panluView.findViewById(R.id.match_detail_date1_hn);
        panluAwayNameText = (TextView) panluView.findViewById(R.id.match_detail_date1_vn);
        panluHomeList = (NoScrollListview) panluView.findViewById(R.id.match_detail_date1_lv1);
        panluAwayList = (NoScrollListview) panluView.findViewById(R.id.match_detail_date1_lv2);
        panluHomeLayout = (LinearLayout) panluView.findViewById(R.id.home);
        panluAwayLayout = (LinearLayout) panluView.findViewById(R.id.away);
        panluHead.addContent(panluView);
        
        View fightView = LayoutInflater.from(activity).inflate(R.layout.match_basketball_detail_data3, null, false);
        fightFoot = (LinearLayout) fightView.findViewById(R.id.data3_foot_view);
        fightAllText = (TextView) fightView.findViewById(R.id.match_detail_date3_all);
        fightWinText = (TextView) fightView.findViewById(R.id.match_detail_date3_win);
        fightLoseText = (TextView) fightView.findViewById(R.id.match_detail_date3_lose);
        fightRateText = (TextView) fightView.findViewById(R.id.match_detail_date3_rate);
        fightHistoryList = (NoScrollListview) fightView.findViewById(R.id.match_detail_date3_lv1);
        fightHead.addContent(fightView);
        
        View matchView = LayoutInflater.from(activity).inflate(R.layout.match_detail_basketball_data4, null, false);
        matchHomeLayout = (LinearLayout) matchView.findViewById(R.id.home4);
        matchAwayLayout = (LinearLayout) matchView.findViewById(R.id.away4);
        matchHomeFoot = (LinearLayout) matchView.findViewById(R.id.data4_foot_view1);
        matchAwayFoot = (LinearLayout) matchView.findViewById(R.id.data4_foot_view2);
        matchHomeNameText = (TextView) matchView.findViewById(R.id.match_detail_date4_hn);
        matchAwayNameText = (TextView) matchView.findViewById(R.id.match_detail_date4_vn);
        matchHomeAllText = (TextView) matchView.findViewById(R.id.match_detail_date4_all);
        matchHomeWinText = (TextView) matchView.findViewById(R.id.match_detail_date4_win);
        matchHomeLoseText = (TextView) matchView.findViewById(R.id.match_detail_date4_lose);
        matchHomeRateText = (TextView) matchView.findViewById(R.id.match_detail_date4_rate);
        matchHomePlatRateText = (TextView) matchView.findViewById(R.id.match_detail_date4_plat_rate);
        matchAwayAllText = (TextView) matchView.findViewById(R.id.match_detail_date4_all2);
        matchAwayWinText = (TextView) matchView.findViewById(R.id.match_detail_date4_win2);
        matchAwayLoseText = (TextView) matchView.findViewById(R.id.match_detail_date4_lose2);
        matchAwayRateText = (TextView) matchView.findViewById(R.id.match_detail_date4_rate2);
        matchAwayPlatRateText = (TextView) matchView.findViewById(R.id.match_detail_date4_plat_rate2);
        matchHomeList = (NoScrollListview) matchView.findViewById(R.id.match_detail_date4_lv1);
        matchAwayList = (NoScrollListview) matchView.findViewById(R.id.match_detail_date4_lv2);
        matchHead.addContent(matchView);
        
        View futureMatchView = LayoutInflater.from(activity).inflate(R.layout.match_detail_data5, null, false);
        futureHomeLayout = (LinearLayout) futureMatchView.findViewById(R.id.home5);
        futureAwayLayout = (LinearLayout) futureMatchView.findViewById(R.id.away5);
        futureHomeNameText = (TextView) futureMatchView.findViewById(R.id.match_detail_date5_hn);
        futureAwayNameText = (TextView) futureMatchView.findViewById(R.id.match_detail_date5_vn);
        futureHomeList = (NoScrollListview) futureMatchView.findViewById(R.id.match_detail_date5_lv1);
        futureAwayList = (NoScrollListview) futureMatchView.findViewById(R.id.match_detail_date5_lv2);
        futureHead.addContent(futureMatchView);
    }
    
    /**
     * Shows or hides each side by whether its half has rows, then swaps in new standings adapters.
     * refreshLeagueScore supplies their data.
     */
    private void bindLeagueScore(MatchDataBasketballResponse.DataBasketball data){
        if(data.league_score.get(0).size()>0){
            leagueHomeNameText.setVisibility(View.VISIBLE);
            leagueHomeLayout.setVisibility(View.VISIBLE);
            leagueHomeList.setVisibility(View.VISIBLE);
        }else{
            leagueHomeNameText.setVisibility(View.GONE);
            leagueHomeLayout.setVisibility(View.GONE);
            leagueHomeList.setVisibility(View.GONE);
        }
        if(data.league_score.get(1).size()>0){
            visitorNameText.setVisibility(View.VISIBLE);
            leagueAwayLayout.setVisibility(View.VISIBLE);
            leagueAwayList.setVisibility(View.VISIBLE);
        }else{
            visitorNameText.setVisibility(View.GONE);
            leagueAwayLayout.setVisibility(View.GONE);
            leagueAwayList.setVisibility(View.GONE);
        }
        
        // The scoreboard is hidden on every bind, so the click listener set below only fires if
        // something else makes it visible again.
        leagueScoreboard.setVisibility(View.GONE);
        // Names are crossed on purpose: the widget named home gets away_name, matching the index-1
        // rows refreshLeagueScore gives leagueHomeAdapter.
        leagueHomeNameText.setText(activity.getDetail().away_name);
        visitorNameText.setText(activity.getDetail().home_name);
        leagueHomeAdapter = new BasketballStandingsAdapter(activity);
        leagueHomeList.setAdapter(leagueHomeAdapter);
        leagueAwayAdapter = new BasketballStandingsAdapter(activity);
        leagueAwayList.setAdapter(leagueAwayAdapter);
        leagueScoreboard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLeagueRanking();
            }
        });
    }
    
    private void openLeagueRanking() {
        Intent intent = new Intent();
        intent.setClass(activity, LeagueRankingAcivity.class);
        
        // LeagueRankingAcivity reads these extras: match id, home and away team ids, and the
        // isLib() result as "is_lib".
        intent.putExtra("mid", activity.getDetail().id);
        intent.putExtra("hid", activity.getDetail().home_id);
        intent.putExtra("vid", activity.getDetail().away_id);
        intent.putExtra("is_lib", activity.isLib());
        
        activity.startActivity(intent);
    }
    
    /**
     * Same pattern as bindLeagueScore, with footers added to each side. New split-stats adapters
     * are filled later by refreshPanlu.
     */
    private void bindPanlu(MatchDataBasketballResponse.DataBasketball data){
        if(data.panlu.get(0).size()>0){
            panluHomeNameText.setVisibility(View.VISIBLE);
            panluHomeLayout.setVisibility(View.VISIBLE);
            panluHomeFoot.setVisibility(View.VISIBLE);
            panluHomeList.setVisibility(View.VISIBLE);
        }else{
            panluHomeNameText.setVisibility(View.GONE);
            panluHomeLayout.setVisibility(View.GONE);
            panluHomeFoot.setVisibility(View.GONE);
            panluHomeList.setVisibility(View.GONE);
        }
        if(data.panlu.get(1).size()>0){
            panluAwayNameText.setVisibility(View.VISIBLE);
            panluAwayLayout.setVisibility(View.VISIBLE);
            panluAwayFoot.setVisibility(View.VISIBLE);
            panluAwayList.setVisibility(View.VISIBLE);
        }else{
            panluAwayNameText.setVisibility(View.GONE);
            panluAwayLayout.setVisibility(View.GONE);
            panluAwayFoot.setVisibility(View.GONE);
            panluAwayList.setVisibility(View.GONE);
        }
        
        // As in the league section, the home-named widget shows away_name and the away-named
        // widget shows home_name.
        panluHomeNameText.setText(activity.getDetail().away_name);
        panluAwayNameText.setText(activity.getDetail().home_name);
        panluHomeAdapter = new BasketballSplitStatsAdapter(activity);
        panluHomeList.setAdapter(panluHomeAdapter);
        panluAwayAdapter = new BasketballSplitStatsAdapter(activity);
        panluAwayList.setAdapter(panluAwayAdapter);
    }
    
    /**
     * Only builds the adapter. Rows and the summary come from refreshFightHistory, which leaves
     * this section's visibility to showSections.
     */
    private void bindFightHistory(MatchDataBasketballResponse.DataBasketball data){
        fightAdapter = new BasketballMatchListAdapter(activity, activity.getDetail());
        fightHistoryList.setAdapter(fightAdapter);
    }
    
    /**
     * Each side is shown only if its half has rows. The name swap and adapter replacement below
     * run even when match_history is empty.
     */
    private void bindMatchHistory(MatchDataBasketballResponse.DataBasketball data){
        if(basketballData.match_history.size()!=0){
            if(basketballData.match_history.get(0).size()>0){
                matchHomeNameText.setVisibility(View.VISIBLE);
                matchHomeLayout.setVisibility(View.VISIBLE);
                matchHomeFoot.setVisibility(View.VISIBLE);
                matchHomeList.setVisibility(View.VISIBLE);
            }else{
                matchHomeNameText.setVisibility(View.GONE);
                matchHomeLayout.setVisibility(View.GONE);
                matchHomeFoot.setVisibility(View.GONE);
                matchHomeList.setVisibility(View.GONE);
            }
            if(basketballData.match_history.get(1).size()>0){
                matchAwayNameText.setVisibility(View.VISIBLE);
                matchAwayLayout.setVisibility(View.VISIBLE);
                matchAwayFoot.setVisibility(View.VISIBLE);
                matchAwayList.setVisibility(View.VISIBLE);
            }else{
                matchAwayNameText.setVisibility(View.GONE);
                matchAwayLayout.setVisibility(View.GONE);
                matchAwayFoot.setVisibility(View.GONE);
                matchAwayList.setVisibility(View.GONE);
            }
        }
        
        matchHomeNameText.setText(activity.getDetail().away_name);
        matchAwayNameText.setText(activity.getDetail().home_name);
        matchHomeAdapter = new BasketballMatchListAdapter(activity, activity.getDetail());
        matchHomeList.setAdapter(matchHomeAdapter);
        matchAwayAdapter = new BasketballMatchListAdapter(activity, activity.getDetail());
        matchAwayList.setAdapter(matchAwayAdapter);
    }
    
    /**
     * Shows each side of the upcoming-games section according to its half, then installs two fresh
     * MatchDetailAdapter instances built with the match detail.
     */
    private void bindFutureMatch(MatchDataBasketballResponse.DataBasketball data){
        if(basketballData.future_match.size()!=0){
            if(basketballData.future_match.get(0).size()>0){
                futureHomeNameText.setVisibility(View.VISIBLE);
                futureHomeLayout.setVisibility(View.VISIBLE);
                futureHomeList.setVisibility(View.VISIBLE);
            }else{
                futureHomeNameText.setVisibility(View.GONE);
                futureHomeLayout.setVisibility(View.GONE);
                futureHomeList.setVisibility(View.GONE);
            }
            if(basketballData.future_match.get(1).size()>0){
                futureAwayNameText.setVisibility(View.VISIBLE);
                futureAwayLayout.setVisibility(View.VISIBLE);
                futureAwayList.setVisibility(View.VISIBLE);
            }else{
                futureAwayNameText.setVisibility(View.GONE);
                futureAwayLayout.setVisibility(View.GONE);
                futureAwayList.setVisibility(View.GONE);
            }
        }
        
        futureHomeNameText.setText(activity.getDetail().away_name);
        futureAwayNameText.setText(activity.getDetail().home_name);
        futureHomeAdapter = new MatchDetailAdapter(activity, activity.getDetail());
        futureHomeList.setAdapter(futureHomeAdapter);
        futureAwayAdapter = new MatchDetailAdapter(activity, activity.getDetail());
        futureAwayList.setAdapter(futureAwayAdapter);
    }
    
    /**
     * Returns early when the activity has no match detail. Otherwise it needs league_score to have
     * two halves whenever it is non-empty.
     */
    private void refreshLeagueScore(){
        if(activity.getDetail()==null) {
            return ;
        }
        if(basketballData.league_score.size()!=0 && (basketballData.league_score.get(0).size()!=0
                || basketballData.league_score.get(1).size()!=0)){
            // Half 1, paired with away_name in bindLeagueScore, feeds the home-named list, and
            // half 0 feeds the away-named list.
            leagueHomeAdapter.setData(basketballData.league_score.get(1));
            ListViewUtil.setListViewHeight(leagueHomeList, 2);
            leagueHomeAdapter.notifyDataSetChanged();
            leagueAwayAdapter.setData(basketballData.league_score.get(0));
            ListViewUtil.setListViewHeight(leagueAwayList, 2);
            leagueAwayAdapter.notifyDataSetChanged();
        }
    }
    
    /**
     * Refills both split tables and their summary rows. The whole panlu list is passed to each
     * adapter with the index of the half it should use.
     */
    private void refreshPanlu(){
        if(activity.getDetail()==null) {
            return ;
        }
        if(basketballData.panlu.size()!=0 && (basketballData.panlu.get(0).size()!=0
                || basketballData.panlu.get(1).size()!=0)){
            // Index 1 goes to the home-named adapter and index 0 to the away-named one, matching
            // the crossed names in bindPanlu.
            panluHomeAdapter.setData(basketballData.panlu, 1);
            ListViewUtil.setListViewHeight(panluHomeList, 2);
            panluHomeAdapter.notifyDataSetChanged();
            
            panluAwayAdapter.setData(basketballData.panlu,0);
            ListViewUtil.setListViewHeight(panluAwayList, 2);
            panluAwayAdapter.notifyDataSetChanged();
            
            // Footer color follows the row count's parity: 4 rows give color_F4F4F4, 5 rows give
            // color_E5E5E5.
            if(panluHomeAdapter.getCount()%2==0){
                panluHomeFoot.setBackgroundColor(activity.getResources().getColor(R.color.color_F4F4F4));
            }else{
                panluHomeFoot.setBackgroundColor(activity.getResources().getColor(R.color.color_E5E5E5));
            }
            if(panluAwayAdapter.getCount()%2==0){
                panluAwayFoot.setBackgroundColor(activity.getResources().getColor(R.color.color_F4F4F4));
            }else{
                panluAwayFoot.setBackgroundColor(activity.getResources().getColor(R.color.color_E5E5E5));
            }
            
            // Element 3 of each non-empty panlu half must be a comma-separated string of at least
            // 12 fields, one per text view.
            if(basketballData.panlu.get(1).size()!=0){
                fillOddsRow(panluHomeText1, panluHomeText2, panluHomeText3, panluHomeText4, panluHomeText5,
                        panluHomeText6, panluHomeText7, panluHomeText8, panluHomeText9, panluHomeText10,
                        panluHomeText11, panluHomeText12, basketballData.panlu.get(1).get(3));
            }
            if(basketballData.panlu.get(0).size()!=0){
                fillOddsRow(panluAwayText1, panluAwayText2, panluAwayText3, panluAwayText4, panluAwayText5,
                        panluAwayText6, panluAwayText7, panluAwayText8, panluAwayText9, panluAwayText10,
                        panluAwayText11, panluAwayText12, basketballData.panlu.get(0).get(3));
            }
        }
    }
    
    /**
     * Fills head-to-head rows and the summary. Wins are counted from the home team's side, because
     * home_id is passed to fillRecordStats.
     */
    private void refreshFightHistory(){
        if(activity.getDetail()==null) {
            return ;
        }
        if(basketballData.fight_history!=null && basketballData.fight_history.size()!=0){
            // setHome(true) is always set before setData here. The same flag is set per side in
            // refreshMatchHistory.
            fightAdapter.setHome(true);
            fightAdapter.setData(basketballData.fight_history);
            ListViewUtil.setListViewHeight(fightHistoryList, 2);
            fightAdapter.notifyDataSetChanged();
            
            if(fightAdapter.getCount()%2==0){
                fightFoot.setBackgroundColor(activity.getResources().getColor(R.color.color_F4F4F4));
            }else{
                fightFoot.setBackgroundColor(activity.getResources().getColor(R.color.color_E5E5E5));
            }
            // rateText2 is null, so only total, wins, losses and win rate are written for
            // head-to-head.
            fillRecordStats(fightAllText, fightWinText, fightLoseText, fightRateText, null, basketballData.fight_history, activity.getDetail().home_id);
        }
    }
    
    /**
     * Refills both recent-form lists. Each side's stats are counted against its own team id: half
     * 1 against away_id and half 0 against home_id.
     */
    private void refreshMatchHistory(){
        if(activity.getDetail()==null) {
            return ;
        }
        if(basketballData.match_history.size()!=0 && (basketballData.match_history.get(0).size()!=0
                || basketballData.match_history.get(1).size()!=0)){
            // The home-named list shows half 1 with setHome(false), and the away-named list shows
            // half 0 with setHome(true).
            matchHomeAdapter.setHome(false);
            matchHomeAdapter.setData(basketballData.match_history.get(1));
            ListViewUtil.setListViewHeight(matchHomeList, 2);
            matchHomeAdapter.notifyDataSetChanged();
            
            matchAwayAdapter.setHome(true);
            matchAwayAdapter.setData(basketballData.match_history.get(0));
            ListViewUtil.setListViewHeight(matchAwayList, 2);
            matchAwayAdapter.notifyDataSetChanged();
            
            if(matchHomeAdapter.getCount()%2==0){
                matchHomeFoot.setBackgroundColor(activity.getResources().getColor(R.color.color_F4F4F4));
            }else{
                matchHomeFoot.setBackgroundColor(activity.getResources().getColor(R.color.color_E5E5E5));
            }
            if(matchAwayAdapter.getCount()%2==0){
                matchAwayFoot.setBackgroundColor(activity.getResources().getColor(R.color.color_F4F4F4));
            }else{
                matchAwayFoot.setBackgroundColor(activity.getResources().getColor(R.color.color_E5E5E5));
            }
            
            // Unlike head-to-head, both sides also get the second rate from field 10 of each row.
            fillRecordStats(matchHomeAllText, matchHomeWinText, matchHomeLoseText, matchHomeRateText, matchHomePlatRateText, basketballData.match_history.get(1), activity.getDetail().away_id);
            fillRecordStats(matchAwayAllText, matchAwayWinText, matchAwayLoseText, matchAwayRateText, matchAwayPlatRateText, basketballData.match_history.get(0), activity.getDetail().home_id);
        }
    }
    
    /**
     * Gives each non-empty half of future_match to its adapter. Half 1 uses setHomeMode(false) and
     * half 0 uses setHomeMode(true).
     */
    private void refreshFutureMatch(){
        if(activity.getDetail()==null) {
            return ;
        }
        // Also guards against null, since future_match may be absent. A list with fewer than two
        // halves would fail at get(1).
        if(basketballData.future_match==null || basketballData.future_match.size()==0) {
            return ;
        }
        if(basketballData.future_match.get(1).size()!=0){
            futureHomeAdapter.setData(basketballData.future_match.get(1));
            futureHomeAdapter.setHomeMode(false);
            futureHomeAdapter.notifyDataSetChanged();
        }
        if(basketballData.future_match.get(0).size()!=0){
            futureAwayAdapter.setData(basketballData.future_match.get(0));
            futureAwayAdapter.setHomeMode(true);
            futureAwayAdapter.notifyDataSetChanged();
        }
    }
    
    /**
     * Counts wins and losses for the team whose id is HorV across rows of at least 11 string
     * fields. It writes the totals and one or two percentages. Non-numeric values in fields 7 or 8
     * make Integer.parseInt throw, and a null HorV throws when equals is called on it.
     */
    private void fillRecordStats(TextView sumText, TextView winText, TextView loseText, TextView rateText,
            TextView rateText2,ArrayList<ArrayList<String>> list, String HorV){
        DecimalFormat df = new DecimalFormat("##0.0");
        int win = 0, lost = 0, rateSum = 0, rateWin = 0;
        for (int i = 0; i < list.size(); i++) {
            // When the team id is in field 3, the team wins if field 7 > field 8. When it is in
            // field 5, it wins if field 7 < field 8. Ties and rows with neither id count toward
            // the total only.
            if (HorV.equals(list.get(i).get(3))) {
                if(Integer.parseInt(list.get(i).get(7))>Integer.parseInt(list.get(i).get(8))){
                    win++;
                }else if(Integer.parseInt(list.get(i).get(7))<Integer.parseInt(list.get(i).get(8))){
                    lost++;
                }
            } else if (HorV.equals(list.get(i).get(5))) {
                if(Integer.parseInt(list.get(i).get(7))>Integer.parseInt(list.get(i).get(8))){
                    lost++;
                }else if(Integer.parseInt(list.get(i).get(7))<Integer.parseInt(list.get(i).get(8))){
                    win++;
                }
            }
            // The second rate counts only rows with a non-empty field 10, and rows equal to 赢 are
            // its hits. Example: 赢, 输, "" and 赢 give 2 of 3, printed as "66.7%".
            if("赢".equals(list.get(i).get(10))){
                rateWin++;
                rateSum++;
            }else if(list.get(i).get(10)!=null && !"".equals(list.get(i).get(10))){
                rateSum++;
            }
        }
        // The total is the row count, including ties and rows where the team id is in neither
        // field. So, for example, 5 wins, 3 losses and 2 ties give 10 / 5 / 3 and "50.0%".
        sumText.setText(list.size() + "");
        winText.setText(win + "");
        loseText.setText(lost + "");
        loseText.setText(lost + "");
        // An empty list gives "0.0%". Example: 7 wins in 10 rows prints "70.0%". The "##0.0"
        // pattern keeps one decimal.
        rateText.setText(df.format(list.size() == 0 ? 0 : (float) win / (float) list.size() * 100) + "%");
        if(rateText2!=null) {
            rateText2.setText(df.format(rateSum == 0 ? 0 : (float) rateWin / (float) rateSum * 100) + "%");
        }
    }
    
    /**
     * Writes the first 12 comma-separated fields of data into the 12 cells. Cells equal to 赢 or 大
     * are colored light_red and all others light_green, including empty ones.
     */
    private void fillOddsRow(TextView view1, TextView view2, TextView view3, TextView view4,
            TextView view5, TextView view6, TextView view7, TextView view8, TextView view9,
            TextView view10, TextView view11, TextView view12, String data){
        // A limit of -1 keeps trailing empty fields, so "a,,,,,,,,,,," yields 12 entries. A string
        // with fewer than 12 fields throws ArrayIndexOutOfBoundsException at the first missing
        // index.
        String[] odds = data.split(",",-1);
        view1.setText(odds[0]);
        view2.setText(odds[1]);
        view3.setText(odds[2]);
        view4.setText(odds[3]);
        view5.setText(odds[4]);
        view6.setText(odds[5]);
        view7.setText(odds[6]);
        view8.setText(odds[7]);
        view9.setText(odds[8]);
        view10.setText(odds[9]);
        view11.setText(odds[10]);
        view12.setText(odds[11]);
        if ("赢".equals(odds[0])||"大".equals(odds[0])){
            view1.setTextColor(activity.getResources().getColor(R.color.light_red));
        }else{
            view1.setTextColor(activity.getResources().getColor(R.color.light_green));
        }
        if ("赢".equals(odds[1])||"大".equals(odds[1])){
            view2.setTextColor(activity.getResources().getColor(R.color.light_red));
        }else{
            view2.setTextColor(activity.getResources().getColor(R.color.light_green));
        }
        if ("赢".equals(odds[2])||"大".equals(odds[2])){
            view3.setTextColor(activity.getResources().getColor(R.color.light_red));
        }else{
            view3.setTextColor(activity.getResources().getColor(R.color.light_green));
        }
        if ("赢".equals(odds[3])||"大".equals(odds[3])){
            view4.setTextColor(activity.getResources().getColor(R.color.light_red));
        }else{
            view4.setTextColor(activity.getResources().getColor(R.color.light_green));
        }
        if ("赢".equals(odds[4])||"大".equals(odds[4])){
            view5.setTextColor(activity.getResources().getColor(R.color.light_red));
        }else{
            view5.setTextColor(activity.getResources().getColor(R.color.light_green));
        }
        if ("赢".equals(odds[5])||"大".equals(odds[5])){
            view6.setTextColor(activity.getResources().getColor(R.color.light_red));
        }else{
            view6.setTextColor(activity.getResources().getColor(R.color.light_green));
        }
        if ("赢".equals(odds[6])||"大".equals(odds[6])){
            view7.setTextColor(activity.getResources().getColor(R.color.light_red));
        }else{
            view7.setTextColor(activity.getResources().getColor(R.color.light_green));
        }
        if ("赢".equals(odds[7])||"大".equals(odds[7])){
            view8.setTextColor(activity.getResources().getColor(R.color.light_red));
        }else{
            view8.setTextColor(activity.getResources().getColor(R.color.light_green));
        }
        if ("赢".equals(odds[8])||"大".equals(odds[8])){
            view9.setTextColor(activity.getResources().getColor(R.color.light_red));
        }else{
            view9.setTextColor(activity.getResources().getColor(R.color.light_green));
        }
        if ("赢".equals(odds[9])||"大".equals(odds[9])){
            view10.setTextColor(activity.getResources().getColor(R.color.light_red));
        }else{
            view10.setTextColor(activity.getResources().getColor(R.color.light_green));
        }
        if ("赢".equals(odds[10])||"大".equals(odds[10])){
            view11.setTextColor(activity.getResources().getColor(R.color.light_red));
        }else{
            view11.setTextColor(activity.getResources().getColor(R.color.light_green));
        }
        if ("赢".equals(odds[11])||"大".equals(odds[11])){
            view12.setTextColor(activity.getResources().getColor(R.color.light_red));
        }else{
            view12.setTextColor(activity.getResources().getColor(R.color.light_green));
        }
    }
    
    /**
     * Builds a new main-thread Handler, stores it in messageHandler and returns it. what=1 means
     * data arrived and what=2 means the server returned a non-zero code.
     */
    @SuppressLint("HandlerLeak")
    private Handler initHandler() {
        messageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                // Success: refreshRunnable is queued behind this message, the pull header is reset
                // and every section is expanded.
                case 1:
                    messageHandler.postDelayed(refreshRunnable, 0);
                    refreshView.resetHeader();
                    setRowsLoading((Boolean) msg.obj);
                    break;
                // Error: the activity is told loading finished, but the fragment's dataLoaded
                // stays false, so the next onResume or visibility change while shown retries.
                case 2:
                    activity.dataLoaded = true;
                    activity.loadCurrentTab();
                    refreshView.resetHeader();
                    RefreshHeaderHelper.removeRefreshHeader(loadingView, loadingHandle);
                    break;
                default:
                    break;
                }
            }
        };
        return messageHandler;
    }
    
    /**
     * refresh is passed to the task as its refresh flag. jumpLinkage is carried in msg.obj of the
     * what=1 message to setRowsLoading.
     */
    private void loadMatchData(final boolean refresh, final String requestId, final boolean jumpLinkage){
        new BasketballMatchDataTask(activity, refresh, requestId, activity.isLib()) {
            @Override
            protected void onDone(MatchDataBasketballResponse result) {
                super.onDone(result);
                RefreshHeaderHelper.removeRefreshHeader(loadingView, loadingHandle);
                activity.dismissProgress();
                refreshView.completeRefresh(TimeFormatter.now());
                refreshView.resetHeader();
            }
            @Override
            protected void onSuccess(MatchDataBasketballResponse result) {
                // A non-zero code shows result.message in the empty-data view and leaves
                // basketballData as it was.
                if(result.code!=0) {
                    noneDataView.setVisibility(View.VISIBLE);
                    noneDataView.showMessage(result.message);
                    Message msg = initHandler().obtainMessage();
                    msg.what = 2;
                    initHandler().sendMessage(msg);
                }else{
                    noneDataView.setVisibility(View.GONE);
                    // basketballData is assigned here, but the views are not touched. All drawing
                    // goes through the handler and refreshRunnable on the main thread.
                    basketballData = result.data;
                    Message msg = initHandler().obtainMessage();
                    msg.what = 1;
                    msg.obj = jumpLinkage;
                    initHandler().sendMessage(msg);
                }
            }
        }.execute();
    }
    
    /**
     * Expands all five section heads so that newly loaded content is open.
     */
    private void setRowsLoading(boolean jumpLinkage){
        leagueHead.setExpanded(true);
        panluHead.setExpanded(true);
        fightHead.setExpanded(true);
        matchHead.setExpanded(true);
        futureHead.setExpanded(true);
    }
    
    /**
     * A finished pull-to-refresh reloads with the activity's current request id and jumpLinkage
     * set to true.
     */
    @Override
    public void onRefreshComplete(MyPullToRefreshView view) {
        loadMatchData(false, activity.getRequestId(), true);
    }

    @Override
    public void onPullDown(MyPullToRefreshView view) {
        
    }

    @Override
    public void onPullUp(MyPullToRefreshView view) {
        
    }

    @Override
    public void onLoadMore(MyPullToRefreshView view) {
        
    }

    /**
     * Only removes the extra loading header. The reload itself starts in onRefreshComplete.
     */
    @Override
    public void onRefresh(MyPullToRefreshView view) {
        RefreshHeaderHelper.removeRefreshHeader(loadingView, loadingHandle);
    }
}
