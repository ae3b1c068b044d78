/*
 * Shows the squad tab of a basketball match detail screen, with quarter scores for both teams and
 * a team-data list. The data comes from BasketballSquadTask and is loaded again on
 * pull-to-refresh, on a broadcast, or when the tab is shown again. A finished request stores the
 * response in situation and posts refreshRunnable through messageHandler. That runnable fills the
 * views only if the tab is visible; otherwise it leaves delayedShown false so setUserVisibleHint
 * can render later. The flags dataLoaded, created, visible and delayedShown carry this state
 * across the lifecycle callbacks, and the host activity learns of progress through
 * situationLoaded, dataLoaded and loadCurrentTab.
 */
package com.jalvirex.caipiao.commons.view;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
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
import com.jalvirex.caipiao.NoScrollExpandableListView;
import com.jalvirex.caipiao.NoScrollListview;
import com.jalvirex.caipiao.R;
import com.jalvirex.caipiao.adapter.SquadListAdapter;
import com.jalvirex.caipiao.commons.util.LiveMatchUtil;
import com.jalvirex.caipiao.commons.util.ListViewUtil;
import com.jalvirex.caipiao.commons.util.RefreshHeaderHelper;
import com.jalvirex.caipiao.commons.util.TabStateStore;
import com.jalvirex.caipiao.commons.util.TimeFormatter;
import com.jalvirex.caipiao.task.BasketballSquadTask;
import com.jalvirex.caipiao.response.MatchBasketballSquadResponse;
import com.jalvirex.caipiao.response.ScheduleBasketball;
import com.jalvirex.caipiao.ui.MatchBasketballDetailFragmentActivity;

public class SquadBasketballFragment extends Fragment implements MyPullToRefreshView.RefreshListener, TopScrollView.ScrollListener {
    private MyLayout head1Layout;
    private MyLayout head2Layout;
    private MyLayout head3Layout;

    private LinearLayout head1Content;

    private LinearLayout line21Layout;
    private LinearLayout line22Layout;
    private LinearLayout line23Layout;

    private LinearLayout loadingLayout;
    private MyPullToRefreshView refreshView;
    private MatchBasketballDetailFragmentActivity activity;
    private TopScrollView scrollView;
    private LinearLayout lineLayout;
    private LinearLayout bottomLayout;

    /**
     * Set only by refreshRunnable once a response is stored, and cleared in onDestroyView; while
     * it is false, becoming visible starts a load instead of rendering.
     */
    private boolean dataLoaded = false;
    private boolean created = false;
    private boolean visible = false;
    /**
     * True once the current situation has been written to the views; false with dataLoaded true
     * means the data is waiting for the tab to become visible.
     */
    private boolean delayedShown = false;

    private TextView awayTeamName, homeTeamName;
    private TextView awayScore1, homeScore1, awayScore2, homeScore2, awayScore3, homeScore3, awayScore4, homeScore4,
            awayScore5, homeScore5;
    private TextView bottomLineText;
    private TextView statusText;
    private MyNoneDataView noDataView;

    private TextView focusText;

    private AddAnalysisReceiver receiver;
    private IntentFilter filter;

    private Handler messageHandler;
    /**
     * Latest live schedule taken from AddAnalysisReceiver, read when updateHandler handles message
     * 1.
     */
    ScheduleBasketball schedule;
    private int tabIndex;

    /**
     * Last successful response body, read by updateSquadData, updateSquadList and
     * updateTeamScores, so none of them may run before a load has set it.
     */
    private MatchBasketballSquadResponse.StituationBasketball situation;

    View loadingTip;

    private View rootView;
    private SquadListAdapter squadAdapter;
    private NoScrollListview listView1, listView2;

    private NoScrollExpandableListView expandableList1, expandableList2;

    /**
     * Runs on messageHandler after each successful load. A visible tab renders at once, while a
     * hidden one only marks the data as not yet shown. Both branches record the load and let the
     * activity continue through loadCurrentTab.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            if (visible) {
                updateSquadData();
                refreshViews();
                delayedShown = true;
            } else {
                // When the pull-to-refresh view reports state 2, the loading header is attached so
                // it stays until a later render removes it.
                if (refreshView.getRefreshState() == 2) {
                    loadingTip = RefreshHeaderHelper.attachRefreshHeader(activity, loadingLayout);
                }
                delayedShown = false;
            }
            // Set in both branches, so a later setUserVisibleHint renders from memory instead of
            // loading again.
            dataLoaded = true;
            activity.situationLoaded = true;
            activity.loadCurrentTab();
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler updateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    showLiveScores(schedule);
                    break;
            }
        }
    };

    /**
     * The index is stored under "key" and read back as tabIndex in onCreateView, where it is
     * compared against the activity's currentPage.
     */
    public static final Fragment newInstance(int index) {
        Fragment f = new SquadBasketballFragment();
        Bundle b = new Bundle();
        b.putInt("key", index);
        f.setArguments(b);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.match_detail_basketball_view5, container, false);
        bindViews();
        tabIndex = this.getArguments().getInt("key");
        return rootView;
    }

    @Override
    public void onDestroyView() {
        if (squadAdapter != null) {
            squadAdapter.clear();
        }
        // Clearing the flags makes a recreated view load again instead of assuming earlier data is
        // still on screen.
        dataLoaded = false;
        delayedShown = false;
        created = false;
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onCreateView, so the group layouts found by bindViews exist before
        // bindSquadViews fills them.
        activity = (MatchBasketballDetailFragmentActivity) this.getActivity();
        bindSquadViews();
        // Stays false until refreshRunnable reports this tab's data as loaded.
        activity.situationLoaded = false;
        created = true;
        if (visible) {
            if (refreshView.getRefreshState() == 2)
                loadingTip = RefreshHeaderHelper.attachRefreshHeader(activity, loadingLayout);
        }
        receiver = new AddAnalysisReceiver();
        filter = new IntentFilter();
        filter.addAction("com.jalvirex.caipiao.BasketballADDANALYSIS");
        // From API 33 the receiver is registered as not exported, so broadcasts from other apps do
        // not reach it; it is unregistered in onDestroy.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(receiver, filter);
        }
    }

    @Override
    public void onResume() {
        // A visible tab with no data loads directly. Otherwise refreshOnShow runs when tab 13 is
        // the stopped page or this tab is the activity's current page.
        if (visible && !dataLoaded) {
            loadSquad(false, activity.getRequestId(), false);
        } else {
            if (TabStateStore.getStoppedPage() == 13) {
                refreshOnShow();
            } else {
                if (activity.currentPage == tabIndex) {
                    if (TabStateStore.getStoppedPage() != 13) {
                        refreshOnShow();
                    }
                }
            }
        }
        super.onResume();
    }

    /**
     * Reloads only when TabStateStore marks tab 13 as needing it and isLib returns
     * false. The flag is cleared and the state set before loading, so a repeated call does not
     * load twice.
     */
    private void refreshOnShow() {
        if (TabStateStore.needsRefresh(13)) {
            if (!activity.isLib()) {
                TabStateStore.setPendingTabs(false);
                TabStateStore.setState(13, 1);
                loadSquad(false, activity.getRequestId(), false);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        // Tab 13 is marked stopped only when the app is no longer in the foreground, which
        // onResume checks later.
        if (!activity.isAppForeground()) {
            TabStateStore.markStopped(13);
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onActivityCreated.
        activity.unregisterReceiver(receiver);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Visible with data: render now if still pending, or else just remove the loading header.
        // Visible without data: load only after onActivityCreated has run; before that, onResume
        // starts the load because visible is already true.
        if (isVisibleToUser) {
            if (dataLoaded) {
                refreshOnShow();
                if (!delayedShown) {
                    // messageHandler is not null here, because dataLoaded only becomes true inside
                    // refreshRunnable, which messageHandler itself posts.
                    messageHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            updateSquadData();
                            refreshViews();
                            RefreshHeaderHelper.removeRefreshHeader(loadingLayout, loadingTip);
                        }
                    }, 1);
                    delayedShown = true;
                } else {
                    RefreshHeaderHelper.removeRefreshHeader(loadingLayout, loadingTip);
                }
            } else {
                if (created) {
                    if (refreshView.getRefreshState() == 2) {
                        loadingTip = RefreshHeaderHelper.attachRefreshHeader(activity, loadingLayout);
                    }
                    loadSquad(false, activity.getRequestId(), false);
                }
            }
            visible = true;
        } else {
            visible = false;
        }
    }

    private void bindViews() {
        head1Layout = (MyLayout) rootView.findViewById(R.id.match_detail_class5_head1);
        head2Layout = (MyLayout) rootView.findViewById(R.id.match_detail_class5_head2);
        head3Layout = (MyLayout) rootView.findViewById(R.id.match_detail_class5_head3);
        head1Content = (LinearLayout) rootView.findViewById(R.id.match_detail_class5_content);


        line21Layout = (LinearLayout) rootView.findViewById(R.id.line_21);
        line22Layout = (LinearLayout) rootView.findViewById(R.id.line_22);
        line23Layout = (LinearLayout) rootView.findViewById(R.id.line_23);
        loadingLayout = (LinearLayout) rootView.findViewById(R.id.loading);
        refreshView = (MyPullToRefreshView) rootView.findViewById(R.id.home_schedule_listview_refreshview2);
        refreshView.setListener(this);
        focusText = (TextView) rootView.findViewById(R.id.focuse);
        scrollView = (TopScrollView) rootView.findViewById(R.id.match_detail_scroll);
        scrollView.setScrollListener(this);
        awayTeamName = (TextView) rootView.findViewById(R.id.away_team_name);
        homeTeamName = (TextView) rootView.findViewById(R.id.home_team_name);
        awayScore1 = (TextView) rootView.findViewById(R.id.away_1);
        homeScore1 = (TextView) rootView.findViewById(R.id.home_1);
        awayScore2 = (TextView) rootView.findViewById(R.id.away_2);
        homeScore2 = (TextView) rootView.findViewById(R.id.home_2);
        awayScore3 = (TextView) rootView.findViewById(R.id.away_3);
        homeScore3 = (TextView) rootView.findViewById(R.id.home_3);
        awayScore4 = (TextView) rootView.findViewById(R.id.away_4);
        homeScore4 = (TextView) rootView.findViewById(R.id.home_4);
        awayScore5 = (TextView) rootView.findViewById(R.id.away_5);
        homeScore5 = (TextView) rootView.findViewById(R.id.home_5);
        bottomLineText = (TextView) rootView.findViewById(R.id.bottom_line);
        statusText = (TextView) rootView.findViewById(R.id.status);

        noDataView = (MyNoneDataView) rootView.findViewById(R.id.none_view);
    }

    private void bindSquadViews() {
        // Each inflated layout goes to a different group: squad1 with the two expandable lists to
        // head3Layout, squad2 with listView1 to head1Layout, and squad3 with listView2 to
        // head2Layout.
        LayoutInflater inflater =LayoutInflater.from(activity);
        View head1 = inflater.inflate(R.layout.match_detail_squad1, null, false);
        expandableList1 = (NoScrollExpandableListView) head1.findViewById(R.id.match_detail_squad1_lv1);
        expandableList2 = (NoScrollExpandableListView) head1.findViewById(R.id.match_detail_squad1_lv2);
        lineLayout = (LinearLayout) head1.findViewById(R.id.line);
        head3Layout.addContent(head1);

        LayoutInflater inf =LayoutInflater.from(activity);
        View head3 = inf.inflate(R.layout.match_detail_squad2, null, false);
        bottomLayout = (LinearLayout) head3.findViewById(R.id.bottom_ll);
        listView1 = (NoScrollListview) head3.findViewById(R.id.match_detail_squad2_lv1);
        head1Layout.addContent(head3);

        View head2 = inflater.inflate(R.layout.match_detail_squad3, null, false);
        listView2 = (NoScrollListview) head2.findViewById(R.id.match_detail_squad3_lv1);
        head2Layout.addContent(head2);
    }

    private void updateSquadData() {
        MatchBasketballSquadResponse.StituationBasketball situation = this.situation;
        // With no team-data rows, the group titled 球队数据 and its separator are hidden and
        // bottomLineText shows instead.
        if (situation.data.size() == 0) {
            head2Layout.setVisibility(View.GONE);
            line22Layout.setVisibility(View.GONE);
            bottomLineText.setVisibility(View.VISIBLE);
        } else {
            line22Layout.setVisibility(View.VISIBLE);
            head2Layout.setVisibility(View.VISIBLE);
            head2Layout.setTitle("球队数据");
            bottomLineText.setVisibility(View.GONE);
            bindAdapter(situation);
        }
    }

    private void refreshViews() {
        updateSquadList();
        updateTeamScores();
        RefreshHeaderHelper.removeRefreshHeader(loadingLayout, loadingTip);
    }

    /**
     * A new adapter is made and set on listView2 on each non-empty load; updateSquadList fills its
     * rows afterwards.
     */
    private void bindAdapter(MatchBasketballSquadResponse.StituationBasketball situation) {
        squadAdapter = new SquadListAdapter(activity);
        listView2.setAdapter(squadAdapter);

    }

    private void updateTeamScores() {
        LiveMatchUtil.applyStatus(activity, activity.getDetail().status,
                activity.getDetail().remain_time, statusText, 1);
        // The score boxes are filled only when situation.score has at least three rows; row 0 is
        // not read here.
        if(situation.score.size()>2) {
            String away = situation.score.get(1);
            // The -1 limit keeps trailing empty fields, so "25,30,28,22," splits into five entries
            // and the fifth box shows an empty string. Each row needs at least five fields for the
            // reads below.
            String[] str1 = away.split(",", -1);
            // Row 1 feeds the away-prefixed views, whose name label takes the detail's home_name;
            // row 2 and away_name go to the home-prefixed views, as in showLiveScores.
            awayTeamName.setText(activity.getDetail().home_name);

            String home = situation.score.get(2);
            String[] str2 = home.split(",", -1);
            homeTeamName.setText(activity.getDetail().away_name);

            awayScore1.setText(str1[0]);
            homeScore1.setText(str2[0]);
            awayScore2.setText(str1[1]);
            homeScore2.setText(str2[1]);
            awayScore3.setText(str1[2]);
            homeScore3.setText(str2[2]);
            awayScore4.setText(str1[3]);
            homeScore4.setText(str2[3]);
            awayScore5.setText(str1[4]);
            homeScore5.setText(str2[4]);
        }
    }

    /**
     * Broadcast path: writes all five boxes per side straight from the schedule, with home_*
     * fields in the away-prefixed views and the overtime values in the fifth box.
     */
    private void showLiveScores(ScheduleBasketball schedule) {
        awayScore1.setText(schedule.home_1st);
        homeScore1.setText(schedule.away_1st);
        awayScore2.setText(schedule.home_2nd);
        homeScore2.setText(schedule.away_2nd);
        awayScore3.setText(schedule.home_3rd);
        homeScore3.setText(schedule.away_3rd);
        awayScore4.setText(schedule.home_4th);
        homeScore4.setText(schedule.away_4th);
        awayScore5.setText(schedule.home_ot);
        homeScore5.setText(schedule.away_ot);
    }

    private void updateSquadList() {
        // Returning on empty data also keeps squadAdapter, which is only created for non-empty
        // data, from being used while still null.
        if (activity.getDetail() == null || situation.data.size() == 0) return;
        squadAdapter.setRows(situation.data);
        ListViewUtil.setListViewHeight(listView2, 2);
        squadAdapter.notifyDataSetChanged();
    }

    @SuppressLint("HandlerLeak")
    private Handler createHandler() {

        messageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        // Posted rather than run inline, so the render happens after the header
                        // reset and group expansion below.
                        messageHandler.postDelayed(refreshRunnable, 0);
                        refreshView.resetHeader();
                        setHeadsExpanded((Boolean) msg.obj);
                        break;
                    case 2:
                        // Sets the activity's flag, not this fragment's dataLoaded, so the
                        // activity's loadCurrentTab goes on after a failed load while this tab
                        // stays unloaded.
                        activity.dataLoaded = true;
                        activity.loadCurrentTab();
                        refreshView.resetHeader();
                        RefreshHeaderHelper.removeRefreshHeader(loadingLayout, loadingTip);
                        break;
                }
            }
        };
        return messageHandler;
    }

    /**
     * ignoreRequestCache and requestId go to the task, and isRefresh only travels to the handler
     * as message 1's obj. A response with both data and a non-zero code sends both messages.
     */
    private void loadSquad(boolean ignoreRequestCache, String requestId, boolean isRefresh) {
        new BasketballSquadTask(activity, ignoreRequestCache,
                requestId, activity.isLib()) {
            @Override
            protected void onSuccess(MatchBasketballSquadResponse response) {
                // Stored before posting, since refreshRunnable and the render methods read
                // situation.
                if (response.data != null) {
                    noDataView.setVisibility(View.GONE);
                    situation = response.data;
                    Message msg = createHandler().obtainMessage();
                    msg.what = 1;
                    msg.obj = isRefresh;
                    createHandler().sendMessage(msg);
                }
                // On error the no-data view shows the server message, and situation keeps whatever
                // an earlier load left.
                if (response.code != 0) {
                    Message msg = createHandler().obtainMessage();
                    msg.what = 2;
                    createHandler().sendMessage(msg);
                    noDataView.setVisibility(View.VISIBLE);
                    noDataView.showMessage(response.message);
                }
            }

            @Override
            protected void showLoadingView() {
                RefreshHeaderHelper.removeRefreshHeader(loadingLayout, loadingTip);
                activity.dismissProgress();
                refreshView.completeRefresh(TimeFormatter.now());
                refreshView.resetHeader();
            }
        }.execute();
    }

    @Override
    public void onRefreshComplete(MyPullToRefreshView view) {
        // A pull-to-refresh reload takes the same path as the first load but passes true as
        // isRefresh.
        loadSquad(false, activity.getRequestId(), true);
    }

    @Override
    public void onPullDown(MyPullToRefreshView view) {
    }

    @Override
    public void onPullUp(MyPullToRefreshView view) {
    }

    // 三个分组始终展开，参数未使用
    private void setHeadsExpanded(boolean expanded) {
        head1Layout.setExpanded(true);
        head2Layout.setExpanded(true);
        head3Layout.setExpanded(true);
    }

    @Override
    public void onLoadMore(MyPullToRefreshView view) {

    }

    @Override
    public void onRefresh(MyPullToRefreshView view) {
        // Only removes the header added by attachRefreshHeader; the reload itself starts in
        // onRefreshComplete.
        RefreshHeaderHelper.removeRefreshHeader(loadingLayout, loadingTip);
    }

    // Update analysis
    public class AddAnalysisReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The two extras are checked independently, so one broadcast can both trigger a reload
            // and carry a live schedule.
            if (intent.getBooleanExtra("isrefresh", false)) {
                loadSquad(false, activity.getRequestId(), false);
            }
            int type = intent.getIntExtra("type", 0);
            if (type == 1) {
                Object extra = intent.getSerializableExtra("schedule");
                if (!(extra instanceof ScheduleBasketball)) {
                    return;
                }
                ScheduleBasketball s = (ScheduleBasketball) extra;
                // Only a schedule whose id matches the open match is applied, and the view update
                // goes through updateHandler message 1.
                if (activity.getDetail().id.equals(s.id)) {
                    schedule = s;
                    updateHandler.sendEmptyMessage(1);
                }
            }
        }
    }
}
