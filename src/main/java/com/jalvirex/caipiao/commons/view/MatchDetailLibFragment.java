/*
 * Shows a match's lineups, events and technical statistics as three collapsible sections in a
 * pull-to-refresh page hosted by MatchDetailLibFragmentActivity. loadSquad runs a MatchSquadTask
 * whose success callback stores the data in squad and messages the Handler. The Handler posts
 * renderRunnable, which renders at once while the tab is visible and otherwise leaves rendering to
 * setUserVisibleHint. Rendering always calls fillSquad before fillAll, because fillSquad sets
 * section visibility and creates the adapters that fillAll fills. The lifecycle callbacks share
 * the flags loaded, created, visibleToUser and renderedOnce, and use TabStateStore entries keyed
 * by 13 to decide reloads after a stop.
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
import android.widget.TextView;

import com.jalvirex.caipiao.MyLayout;
import com.jalvirex.caipiao.MyPullToRefreshView;
import com.jalvirex.caipiao.NoScrollExpandableListView;
import com.jalvirex.caipiao.NoScrollListview;
import com.jalvirex.caipiao.R;
import com.jalvirex.caipiao.adapter.EventAdapter;
import com.jalvirex.caipiao.adapter.SquadAdapter;
import com.jalvirex.caipiao.adapter.SquadExpandableAdapter;
import com.jalvirex.caipiao.commons.util.ListViewUtil;
import com.jalvirex.caipiao.commons.util.RefreshHeaderHelper;
import com.jalvirex.caipiao.commons.util.TabStateStore;
import com.jalvirex.caipiao.commons.util.TimeFormatter;
import com.jalvirex.caipiao.task.MatchSquadTask;
import com.jalvirex.caipiao.response.MatchSquadResponse;
import com.jalvirex.caipiao.ui.MatchDetailLibFragmentActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * bindViews registers this fragment with both the refresh view and the scroll view.
 */
public class MatchDetailLibFragment extends Fragment implements MyPullToRefreshView.RefreshListener, TopScrollView.ScrollListener {

    private View rootView;
    /**
     * Assigned in onActivityCreated; code that reads it must not run before then.
     */
    private MatchDetailLibFragmentActivity activity;

    /**
     * Tab position from newInstance, compared with activity.currentPage in onResume.
     */
    private int tabIndex;

    private MyLayout eventHeader;
    private MyLayout techHeader;
    private MyLayout lineupHeader;

    private LinearLayout contentLayout;
    private LinearLayout eventLine;
    private LinearLayout techLine;
    private LinearLayout lineupLine;
    private LinearLayout lineupDivider;
    private LinearLayout eventBottom;
    private TopScrollView scrollView;

    /**
     * Replaced only by a response with non-null data and read unchecked by fillSquad and the fill
     * methods.
     */
    private MatchSquadResponse.Stituation squad;

    private MyPullToRefreshView refreshView;
    private LinearLayout loadingLayout;
    private TextView focusText;
    private NoScrollExpandableListView homeLineupList;
    private NoScrollExpandableListView awayLineupList;
    private NoScrollListview eventList;
    private NoScrollListview techList;

    /**
     * Each getHandler call replaces it. A response must arrive before loaded can turn true, so
     * setUserVisibleHint's loaded branch always finds it assigned.
     */
    private Handler handler;

    SquadExpandableAdapter homeLineupAdapter;
    SquadExpandableAdapter awayLineupAdapter;
    private SquadAdapter techAdapter;
    private EventAdapter eventAdapter;
    private MyNoneDataView noneDataView;

    /**
     * Set by renderRunnable after any response with data, rendered or not; onDestroyView clears it
     * so a new view reloads.
     */
    private boolean loaded = false;
    /**
     * True once initSquadViews has run, which guards setUserVisibleHint from touching unbound
     * views.
     */
    private boolean created = false;
    /**
     * Last visibility passed to setUserVisibleHint.
     */
    private boolean visibleToUser = false;
    /**
     * False when a response was received while hidden, so the next visible hint renders it.
     */
    private boolean renderedOnce = false;
    /**
     * Kept from attachRefreshHeader so removeRefreshHeader can take it off loadingLayout later.
     */
    View loadingView;

    /**
     * Posted by the handler when data arrives. While hidden it defers rendering and, when the
     * refresh view reports state 2, attaches the loading header for the return visit. Either way
     * it marks the data loaded and tells the activity to load its current tab.
     */
    private Runnable renderRunnable = new Runnable() {
        @Override
        public void run() {
            if (visibleToUser) {
                fillSquad();
                fillAll();
                renderedOnce = true;
            } else {
                renderedOnce = false;
                if (refreshView.getRefreshState() == 2) {
                    loadingView = RefreshHeaderHelper.attachRefreshHeader(activity, loadingLayout);
                }
            }
            loaded = true;
            activity.situationLoaded = true;
            activity.loadCurrentTab();
        }
    };

    /**
     * onCreateView reads "key" from these arguments, so instances must come from here.
     */
    public static final Fragment newInstance(int i) {
        Fragment fragment = new MatchDetailLibFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("key", i);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {

        // Inflation precedes bindViews, which looks views up in rootView.
        rootView = layoutInflater.inflate(R.layout.match_detail_view5, viewGroup, false);
        bindViews();
        tabIndex = getArguments().getInt("key");

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Clears each adapter that exists and resets loaded and renderedOnce, so a recreated view
        // fetches and renders again.
        if (eventAdapter != null) {
            eventAdapter.clear();
        }
        if (homeLineupAdapter != null) {
            homeLineupAdapter.clearAll();
        }
        if (awayLineupAdapter != null) {
            awayLineupAdapter.clearAll();
        }
        if (techAdapter != null) {
            techAdapter.clear();
        }
        loaded = false;
        renderedOnce = false;
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // Throws if the host is not a MatchDetailLibFragmentActivity.
        activity = (MatchDetailLibFragmentActivity) getActivity();

        // Uses activity to inflate and the headers bound in onCreateView.
        initSquadViews();

        // Remains false until renderRunnable runs for the first response.
        activity.situationLoaded = false;
        created = true;

        // Covers a visible hint that came before the views existed, when setUserVisibleHint could
        // not attach the header.
        if (visibleToUser && refreshView.getRefreshState() == 2) {
            loadingView = RefreshHeaderHelper.attachRefreshHeader(activity, loadingLayout);
        }
    }

    @Override
    public void onResume() {
        // A visible tab with no data loads immediately. Otherwise a stale check runs if the
        // stopped page is 13 or this tab is current; a hidden, non-current tab is left alone.
        if (visibleToUser && !loaded) {
            loadSquad(false, activity.getRequestId(), false);
        } else if (TabStateStore.getStoppedPage() == 13) {
            refreshIfStale();
        } else if (activity.currentPage == tabIndex && TabStateStore.getStoppedPage() != 13) {
            refreshIfStale();
        }
        super.onResume();
    }

    private void refreshIfStale() {
        // It reloads only when tab 13 has a pending mark and activity.isLib() returns
        // false. The flags are updated before the request starts.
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
        // 13 is marked only when the activity says the app is not in the foreground; onResume
        // compares getStoppedPage() with 13.
        if (!activity.isAppForeground()) {
            TabStateStore.markStopped(13);
        }
        super.onStop();
    }

    @Override
    public void setUserVisibleHint(boolean isVisible) {
        // The branches read visibleToUser before it is updated at the end.
        super.setUserVisibleHint(isVisible);
        if (isVisible) {

            // With data present, check staleness, then render if the response came in while
            // hidden, or else only remove the loading header.
            if (loaded) {
                refreshIfStale();

                if (!renderedOnce) {
                    // A 1 ms post moves rendering into a later handler message instead of this
                    // callback.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            fillSquad();
                            fillAll();

                            RefreshHeaderHelper.removeRefreshHeader(loadingLayout, loadingView);
                        }
                    }, 1);
                    // Set immediately, so a second visible hint before the post runs does not
                    // queue another render.
                    renderedOnce = true;
                } else {
                    RefreshHeaderHelper.removeRefreshHeader(loadingLayout, loadingView);
                }
            } else if (created) {
                if (refreshView.getRefreshState() == 2) {
                    loadingView = RefreshHeaderHelper.attachRefreshHeader(activity, loadingLayout);
                }
                loadSquad(false, activity.getRequestId(), false);
            }

            visibleToUser = true;
        } else {
            visibleToUser = false;
        }
    }

    /**
     * Called from onCreateView; also registers this fragment as refresh and scroll listener.
     */
    private void bindViews() {
        eventHeader = rootView.findViewById(R.id.match_detail_class5_head1);
        techHeader = rootView.findViewById(R.id.match_detail_class5_head2);
        lineupHeader = rootView.findViewById(R.id.match_detail_class5_head3);
        contentLayout = rootView.findViewById(R.id.match_detail_class5_content);
        eventLine = rootView.findViewById(R.id.line_21);
        techLine = rootView.findViewById(R.id.line_22);
        lineupLine = rootView.findViewById(R.id.line_23);
        loadingLayout = rootView.findViewById(R.id.loading);
        refreshView = rootView.findViewById(R.id.home_schedule_listview_refreshview2);
        refreshView.setListener(this);
        focusText = rootView.findViewById(R.id.focuse);
        scrollView = rootView.findViewById(R.id.match_detail_scroll);
        scrollView.setScrollListener(this);
        noneDataView = rootView.findViewById(R.id.none_view);
    }

    /**
     * Builds each section's content from its own layout and adds it to the matching header. The
     * lineup layout holds the home list, the away list and a divider; the event layout holds a
     * list and a bottom bar; the tech layout holds one list.
     */
    private void initSquadViews() {

        {
            View view = LayoutInflater.from(activity).inflate(R.layout.match_detail_squad1, null, false);

            homeLineupList = view.findViewById(R.id.match_detail_squad1_lv1);
            awayLineupList = view.findViewById(R.id.match_detail_squad1_lv2);
            lineupDivider = view.findViewById(R.id.line);

            lineupHeader.addContent(view);
        }

        {
            View view = LayoutInflater.from(activity).inflate(R.layout.match_detail_squad2, null, false);

            eventBottom = view.findViewById(R.id.bottom_ll);
            eventList = view.findViewById(R.id.match_detail_squad2_lv1);

            eventHeader.addContent(view);
        }

        {
            View view = LayoutInflater.from(activity).inflate(R.layout.match_detail_squad3, null, false);

            techList = view.findViewById(R.id.match_detail_squad3_lv1);

            techHeader.addContent(view);
        }
    }

    /**
     * An empty list hides its section header and line. A non-empty one shows them with the title
     * and gets new adapters, replacing earlier ones. Because adapters exist only for non-empty
     * sections, the fill methods check the same sizes first; squad must be set.
     */
    private void fillSquad() {

        MatchSquadResponse.Stituation stituation = squad;

        if (stituation.lineup.size() == 0) {
            lineupHeader.setVisibility(View.GONE);
            lineupLine.setVisibility(View.GONE);
            lineupDivider.setVisibility(View.GONE);
        } else {
            lineupHeader.setVisibility(View.VISIBLE);
            lineupHeader.setTitle("阵容");
            lineupLine.setVisibility(View.VISIBLE);
            lineupDivider.setVisibility(View.VISIBLE);

            setupLineupAdapters(stituation);
        }

        if (stituation.event.size() == 0) {
            eventHeader.setVisibility(View.GONE);
            eventLine.setVisibility(View.GONE);
        } else {
            eventLine.setVisibility(View.VISIBLE);
            eventHeader.setVisibility(View.VISIBLE);
            eventHeader.setTitle("事件");

            setupEventAdapter(stituation);
        }

        if (stituation.tech.size() == 0) {
            techHeader.setVisibility(View.GONE);
            techLine.setVisibility(View.GONE);
        } else {
            techLine.setVisibility(View.VISIBLE);
            techHeader.setVisibility(View.VISIBLE);
            techHeader.setTitle("技术统计");

            setupTechAdapter(stituation);
        }
    }

    /**
     * Depends on the adapters that fillSquad created, then drops the loading header.
     */
    private void fillAll() {

        fillEvents();
        fillTech();
        fillLineup();

        RefreshHeaderHelper.removeRefreshHeader(loadingLayout, loadingView);
    }

    /**
     * 1 selects the home list's adapter and 0 the away list's; fillLineup sets their rows.
     */
    private void setupLineupAdapters(MatchSquadResponse.Stituation squad2){
		homeLineupAdapter = new SquadExpandableAdapter(activity, 1);
		homeLineupList.setAdapter(homeLineupAdapter);

		awayLineupAdapter = new SquadExpandableAdapter(activity, 0);
		awayLineupList.setAdapter(awayLineupAdapter);

    }

    private void setupEventAdapter(MatchSquadResponse.Stituation squad2){
		eventAdapter = new EventAdapter(activity);
		eventList.setAdapter(eventAdapter);
    }

    private void setupTechAdapter(MatchSquadResponse.Stituation squad2){
		techAdapter = new SquadAdapter(activity);
		techList.setAdapter(techAdapter);
    }

    /**
     * Does nothing without a match. is_home equal to 1 puts an entry in the home list and any
     * other value puts it in the away list; for example, values 0, 0, 1 give one home row and two
     * away rows. Heights are recomputed after rows are set, then all groups are expanded.
     */
    private void fillLineup(){

		if (activity.getMatch() != null) {

            if(squad.lineup.size()==0){
                return;
            }
			List<MatchSquadResponse.LineUp> leftList = new ArrayList<>();
			List<MatchSquadResponse.LineUp> rightList = new ArrayList<>();
			for(MatchSquadResponse.LineUp lineUp : squad.lineup){
				if(lineUp.is_home==1){
					leftList.add(lineUp);
				}else{
					rightList.add(lineUp);
				}
			}
			homeLineupAdapter.setLineUps(leftList);
			ListViewUtil.setExpandableListViewHeight(homeLineupList, 2);
			homeLineupAdapter.notifyDataSetChanged();

            awayLineupAdapter.setLineUps(rightList);
            ListViewUtil.setExpandableListViewHeight(awayLineupList, 2);
            awayLineupAdapter.notifyDataSetChanged();

			//将列表展开显示
			for (int i = 0; i < homeLineupAdapter.getGroupCount(); i++) {
				homeLineupList.expandGroup(i);
			}
			for (int i = 0; i < awayLineupAdapter.getGroupCount(); i++) {
				awayLineupList.expandGroup(i);
			}
		}
    }

    /**
     * eventBottom is made visible when events exist and is not hidden here.
     */
    private void fillEvents(){
		if (activity.getMatch() != null) {

            if(squad.event.size()==0){
                return;
            }

            eventAdapter.setEvents(squad.event);
            eventAdapter.notifyDataSetChanged();
            eventBottom.setVisibility(View.VISIBLE);
		}
    }

    /**
     * The height is recalculated only after the rows are in the adapter.
     */
    private void fillTech(){
		if (activity.getMatch() != null) {

            if(squad.tech.size()==0){
                return;
            }
            techAdapter.setTechs(squad.tech);
            ListViewUtil.setListViewHeight(techList, 2);
            techAdapter.notifyDataSetChanged();
		}
    }

    /**
     * Each call builds a fresh Handler and stores it. Message 1 (data present) posts
     * renderRunnable, resets the pull header and expands the section headers. Message 2 (non-zero
     * code) sets activity.dataLoaded, loads the current tab and removes both headers.
     */
    @SuppressLint("HandlerLeak")
    private Handler getHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                super.handleMessage(message);
                switch (message.what) {
                    case 1:
                        // Posting with no delay still runs rendering after this message finishes,
                        // after the header reset.
                        handler.postDelayed(renderRunnable, 0);

                        refreshView.resetHeader();
                        setHeadersExpanded((boolean) message.obj);
                        break;
                    case 2:
                        activity.dataLoaded = true;
                        activity.loadCurrentTab();

                        refreshView.resetHeader();

                        RefreshHeaderHelper.removeRefreshHeader(loadingLayout, loadingView);
                        break;
                }
            }
        };
        return handler;
    }
    /**
     * Skips a null or empty id, with no guard against a task already running, so overlapping calls
     * each start a task and each response with data replaces squad. Non-null data hides the empty
     * view and sends message 1 with expanded; a non-zero code sends message 2 and shows the
     * response message, and one response can do both.
     */
    private void loadSquad(final boolean isRefresh, String matchId, final boolean expanded) {
        if (matchId != null && !"".equals(matchId)) {
            new MatchSquadTask(activity, isRefresh, matchId, activity.isLib()) {
                @Override
                protected void onSuccess(MatchSquadResponse response) {
                    if (response.data != null) {
                        noneDataView.setVisibility(View.GONE);

                        squad = response.data;

                        Message message = getHandler().obtainMessage();
                        message.what = 1;
                        message.obj = expanded;
                        getHandler().sendMessage(message);
                    }
                    if (response.code != 0) {
                        Message message = getHandler().obtainMessage();
                        message.what = 2;
                        getHandler().sendMessage(message);
                        noneDataView.setVisibility(View.VISIBLE);
                        noneDataView.showMessage(response.message);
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

    //设置所有折叠header的展开状态
    private void setHeadersExpanded(boolean isExpanded) {
        eventHeader.setExpanded(true);
        techHeader.setExpanded(true);
        lineupHeader.setExpanded(true);
    }

    @Override
    public void onRefreshComplete(MyPullToRefreshView view) {
        loadSquad(false, activity.getRequestId(), true);
    }

    @Override
    public void onRefresh(MyPullToRefreshView view) {
        RefreshHeaderHelper.removeRefreshHeader(loadingLayout, loadingView);
    }

    /**
     * No paging or pull-direction handling on this page.
     */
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
