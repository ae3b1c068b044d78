/*
 * Shows a match's analysis as one tab of MatchDetailFragmentActivity: a notes list plus strength,
 * data and record sections, each split into a home list and a visiting list. requestAnalysis runs
 * MatchAnalysisTask; a successful response is stored and posted as message 1 to the handler from
 * getHandler, which binds the lists only if the tab is visible, otherwise setUserVisibleHint binds
 * them on the next show. Lifecycle callbacks share flags with the host activity (analyseLoaded,
 * refreshCurrentTab, currentPage) and with TabStateStore under page code 15, which decides when a
 * resumed or reshown tab refetches. Views are found in onCreateView, and adapters are built in
 * onActivityCreated once the host activity is known.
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
import com.jalvirex.caipiao.adapter.AnalysisAdapter;
import com.jalvirex.caipiao.adapter.AnalysisNoteAdapter;
import com.jalvirex.caipiao.commons.dialog.AddAnalysisDialog;
import com.jalvirex.caipiao.commons.util.RefreshHeaderHelper;
import com.jalvirex.caipiao.commons.util.TabStateStore;
import com.jalvirex.caipiao.commons.util.TimeFormatter;
import com.jalvirex.caipiao.core.UserSession;
import com.jalvirex.caipiao.task.MatchAnalysisTask;
import com.jalvirex.caipiao.response.MatchAnalysisResponse;
import com.jalvirex.caipiao.ui.AddNoteActivity;
import com.jalvirex.caipiao.ui.LoginActivity;
import com.jalvirex.caipiao.ui.MatchDetailFragmentActivity;

import java.util.ArrayList;

public class MatchAnalysisFragment extends Fragment implements MyPullToRefreshView.RefreshListener {

    private View rootView;
    /**
     * Mirrors the last value passed to setUserVisibleHint; onActivityCreated, onResume, onSuccess
     * and handler message 1 read it to decide whether to touch the UI.
     */
    private boolean visibleToUser = false;
    /**
     * Becomes true only inside handler message 1, so when it is true a handler built by getHandler
     * already exists.
     */
    private boolean dataLoaded = false;
    /**
     * True once the lists show the current analysisResponse; message 1 and onDestroyView clear it
     * so the next visible moment rebinds.
     */
    private boolean initialUpdateDone = false;
    /**
     * Guards requestAnalysis against overlapping requests; both task callbacks reset it.
     */
    private boolean requesting = false;
    /**
     * Lets setUserVisibleHint start a request only after onActivityCreated has set activity and
     * built the adapters.
     */
    private boolean activityCreated = false;
    private MatchDetailFragmentActivity activity;
    /**
     * Latest fragment made by newInstance, shared through getInstance and cleared in
     * onDestroyView.
     */
    private static MatchAnalysisFragment instance;

    /**
     * First element of the last successful response's data list; the bind methods read
     * analysis_data and analysis_note from it.
     */
    private MatchAnalysisResponse.Analysis analysisResponse;
    /**
     * Header view returned by attachRefreshHeader, handed back to removeRefreshHeader so the same
     * view is taken off loadingView.
     */
    private View loadingAnim;

    /**
     * Tab position from the "key" argument; onResume compares it with the activity's currentPage.
     */
    private int tabIndex;
    private Handler handler;

    private MyPullToRefreshView refreshView;
    private MyLayout noteLayout;
    private NoScrollListview noteListView;
    private MyLayout strengthLayout;
    private NoScrollListview strengthListView1;
    private NoScrollListview strengthListView2;
    private MyLayout dataLayout;
    private NoScrollListview dataListView1;
    private NoScrollListview dataListView2;
    private MyLayout recordLayout;
    private NoScrollListview recordListView1;
    private NoScrollListview recordListView2;
    private LinearLayout addButton;
    private LinearLayout addNoteButton;
    private MyNoneDataView noneDataView;
    private LinearLayout loadingView;
    private LinearLayout divider;

    private AnalysisAdapter strengthAdapter1;
    private AnalysisAdapter strengthAdapter2;
    private AnalysisAdapter dataAdapter1;
    private AnalysisAdapter dataAdapter2;
    private AnalysisAdapter recordAdapter1;
    private AnalysisAdapter recordAdapter2;
    private AnalysisNoteAdapter noteAdapter;

    /**
     * Stores the tab index under "key" for onCreateView and records the new fragment as the static
     * instance, replacing any earlier one.
     */
    public static final Fragment newInstance(int i) {
        Fragment fragment = new MatchAnalysisFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("key", i);

        fragment.setArguments(bundle);
        instance = (MatchAnalysisFragment) fragment;
        return fragment;

    }

    /**
     * The argument is used only when no instance exists; for example, getInstance(3) after
     * newInstance(1) returns the tab-1 fragment unchanged.
     */
    public static MatchAnalysisFragment getInstance(int i) {
        if (instance == null) {
            instance = (MatchAnalysisFragment) MatchAnalysisFragment.newInstance(i);
        }
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false, so container supplies only layout parameters and the pager adds
        // the view itself.
        this.rootView = inflater.inflate(R.layout.match_detail_view3, container, false);
        this.initViews();
        // Requires arguments set by newInstance; getArguments() would otherwise return null here.
        this.tabIndex = this.getArguments().getInt("key");
        return this.rootView;

    }

    /**
     * Empties the first adapter of each section and the note adapter, clears initialUpdateDone so
     * a new view is rebound when shown, and drops the static instance so getInstance builds a
     * fresh fragment.
     */
    @Override
    public void onDestroyView() {
        if (this.strengthAdapter1 != null) {
            this.strengthAdapter1.clearItems();
        }

        if (this.dataAdapter1 != null) {
            this.dataAdapter1.clearItems();
        }

        if (this.recordAdapter1 != null) {
            this.recordAdapter1.clearItems();
        }

        if (this.noteAdapter != null) {
            this.noteAdapter.clearNotes();
        }

        this.initialUpdateDone = false;
        MatchAnalysisFragment.instance = null;
        super.onDestroyView();

    }

    /**
     * The host must be a MatchDetailFragmentActivity for the cast; adapters need this activity, so
     * they are built here rather than in onCreateView.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.activity = (MatchDetailFragmentActivity) this.getActivity();
        this.initHeadersAndAdapters();
        // Marks the host's analysis as not loaded until message 1, message 2 or showLoadingView
        // sets it back to true.
        this.activity.analyseLoaded = false;
        this.activityCreated = true;
        // visibleToUser may already be true if setUserVisibleHint ran first; in that case the
        // loading header is attached now, when the refresh view reports state 2.
        if (this.visibleToUser && this.refreshView.getRefreshState() == 2) {
            this.loadingAnim = RefreshHeaderHelper.attachRefreshHeader(this.activity, this.loadingView);
        }

    }

    /**
     * First fetches if the tab is visible but has never loaded; otherwise, if page 15 was recorded
     * as stopped, or this tab is the activity's current page, refreshAnalysisIfNeeded decides
     * whether to refetch.
     */
    @Override
    public void onResume() {
        if (this.visibleToUser && !this.dataLoaded) {
            this.requestAnalysis(false, this.activity.getRequestId(), false);
        } else if (TabStateStore.getStoppedPage() == 15) {
            this.refreshAnalysisIfNeeded();
        } else if (this.activity.currentPage == this.tabIndex && TabStateStore.getStoppedPage() != 15) {
            this.refreshAnalysisIfNeeded();
        }

        super.onResume();

    }

    /**
     * Fetches only when the store holds state 15 and isLib() is false. The pending flag
     * is cleared and state 15 is set to 1 before the request goes out.
     */
    private void refreshAnalysisIfNeeded() {
        if (TabStateStore.needsRefresh(15) && !this.activity.isLib()) {
            TabStateStore.setPendingTabs(false);
            TabStateStore.setState(15, 1);
            this.requestAnalysis(false, this.activity.getRequestId(), false);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * When isAppForeground() is false, records page 15 as stopped, which onResume reads back
     * through getStoppedPage.
     */
    @Override
    public void onStop() {
        if (!this.activity.isAppForeground()) {
            TabStateStore.markStopped(15);
        }

        super.onStop();
    }

    /**
     * On show with data, refetches if the store asks for it and binds the lists the first time; on
     * show without data, requests once the activity exists. visibleToUser is updated last, so the
     * branches see the previous value.
     */
    @Override
    public void setUserVisibleHint(boolean isVisible) {
        super.setUserVisibleHint(isVisible);
        if (isVisible) {
            if (this.dataLoaded) {
                this.refreshAnalysisIfNeeded();
                if (!this.initialUpdateDone) {
                    // The 1 ms post runs the binding after this callback returns, on the handler's
                    // looper; handler is set because dataLoaded implies getHandler ran.
                    this.handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            MatchAnalysisFragment.this.updateHeaders();
                            MatchAnalysisFragment.this.updateAllLists();
                            RefreshHeaderHelper.removeRefreshHeader(MatchAnalysisFragment.this.loadingView, MatchAnalysisFragment.this.loadingAnim);
                        }
                    }, 1L);
                    this.initialUpdateDone = true;
                } else {
                    // Lists are already bound, so only a leftover loading header needs removing.
                    RefreshHeaderHelper.removeRefreshHeader(this.loadingView, this.loadingAnim);
                }
            } else if (this.activityCreated) {
                // Shows the loading header during the first fetch when the refresh view reports
                // state 2, matching onActivityCreated and message 3.
                if (this.refreshView.getRefreshState() == 2) {
                    this.loadingAnim = RefreshHeaderHelper.attachRefreshHeader(this.activity, this.loadingView);
                }
                this.requestAnalysis(false, this.activity.getRequestId(), false);
            }

            this.visibleToUser = true;
        } else {
            this.visibleToUser = false;
        }

    }


    /**
     * Requires rootView from onCreateView. Registering this as the refresh listener routes
     * pull-to-refresh into onRefresh and onRefreshComplete, and both add buttons share
     * clickListener.
     */
    private void initViews() {
        this.noteLayout = (MyLayout) this.rootView.findViewById(R.id.match_detail_class3_head);
        this.divider = (LinearLayout) this.rootView.findViewById(R.id.line_3);
        this.strengthLayout = (MyLayout) this.rootView.findViewById(R.id.match_detail_class3_head1);
        this.dataLayout = (MyLayout) this.rootView.findViewById(R.id.match_detail_class3_head2);
        this.recordLayout = (MyLayout) this.rootView.findViewById(R.id.match_detail_class3_head3);
        this.addButton = (LinearLayout) this.rootView.findViewById(R.id.match_detail_class3_add);
        this.addNoteButton = (LinearLayout) this.rootView.findViewById(R.id.match_detail_class3_addnote);
        this.refreshView = (MyPullToRefreshView) this.rootView.findViewById(R.id.home_schedule_listview_refreshview2);
        this.refreshView.setListener(this);
        this.noneDataView = (MyNoneDataView) this.rootView.findViewById(R.id.none_view);
        this.loadingView = (LinearLayout) this.rootView.findViewById(R.id.loading);
        this.addButton.setOnClickListener(this.clickListener);
        this.addNoteButton.setOnClickListener(this.clickListener);

    }

    /**
     * Both buttons send a logged-out user to LoginActivity. When logged in, the add button opens
     * AddAnalysisDialog for the match's mid, hid and vid, and the add-note button starts
     * AddNoteActivity with the match id under "mid".
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.match_detail_class3_add:
                    if (!UserSession.isLoggedIn()) {
                        Intent intent = new Intent();
                        intent.setClass(MatchAnalysisFragment.this.activity, LoginActivity.class);
                        MatchAnalysisFragment.this.activity.startActivity(intent);
                    } else {
                        // getMatch() is read three times here and must be non-null while the
                        // button is tappable.
                        AddAnalysisDialog addDialog = new AddAnalysisDialog(MatchAnalysisFragment.this.activity, MatchAnalysisFragment.this.activity.getMatch().mid, MatchAnalysisFragment.this.activity.getMatch().hid, MatchAnalysisFragment.this.activity.getMatch().vid);
                        addDialog.setCanceledOnTouchOutside(true);
                        addDialog.show();
                    }
                    break;
                case R.id.match_detail_class3_addnote:
                    if (!UserSession.isLoggedIn()) {
                        Intent intent = new Intent();
                        intent.setClass(MatchAnalysisFragment.this.activity, LoginActivity.class);
                        MatchAnalysisFragment.this.activity.startActivity(intent);
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(MatchAnalysisFragment.this.activity, AddNoteActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("mid", MatchAnalysisFragment.this.activity.getMatch().mid);
                        intent.putExtras(bundle);
                        MatchAnalysisFragment.this.activity.startActivity(intent);
                    }
            }

        }
    };

    /**
     * Inflates the content of each collapsible section and places it into its MyLayout, then
     * attaches adapters; must follow both initViews, which found the layouts, and the cast in
     * onActivityCreated, which supplies the inflater context.
     */
    private void initHeadersAndAdapters() {
        View noteView = LayoutInflater.from(this.activity).inflate(R.layout.match_detail_analysis, null, false);
        // The note content layout reuses the list id match_detail_analysis1_lv1 inside
        // match_detail_analysis.
        this.noteListView = (NoScrollListview) noteView.findViewById(R.id.match_detail_analysis1_lv1);
        this.noteLayout.addContent(noteView);
        this.noteLayout.setHeaderColor(R.color.color_ff9933);
        this.initNoteAdapter();

        View strengthView = LayoutInflater.from(this.activity).inflate(R.layout.match_detail_analysis1, null, false);
        this.strengthListView1 = (NoScrollListview) strengthView.findViewById(R.id.match_detail_analysis1_lv1);
        this.strengthListView2 = (NoScrollListview) strengthView.findViewById(R.id.match_detail_analysis1_lv2);
        this.strengthLayout.addContent(strengthView);
        this.initStrengthAdapters();

        View dataView = LayoutInflater.from(this.activity).inflate(R.layout.match_detail_analysis2, null, false);
        this.dataListView1 = (NoScrollListview) dataView.findViewById(R.id.match_detail_analysis2_lv1);
        this.dataListView2 = (NoScrollListview) dataView.findViewById(R.id.match_detail_analysis2_lv2);
        this.dataLayout.addContent(dataView);
        this.dataLayout.setHeaderColor(R.color.ll_blue);
        this.initDataAdapters();

        View recordView = LayoutInflater.from(this.activity).inflate(R.layout.match_detail_analysis3, null, false);
        this.recordListView1 = (NoScrollListview) recordView.findViewById(R.id.match_detail_analysis3_lv1);
        this.recordListView2 = (NoScrollListview) recordView.findViewById(R.id.match_detail_analysis3_lv2);
        this.recordLayout.addContent(recordView);
        this.recordLayout.setHeaderColor(R.color.deep_blue);
        this.initRecordAdapters();
    }

    private void initNoteAdapter() {
        this.noteAdapter = new AnalysisNoteAdapter(this.activity);
        this.noteListView.setAdapter(this.noteAdapter);

    }

    /**
     * Adapter 1 receives home-team rows and adapter 2 visiting-team rows in bindStrengthList; the
     * same split holds for the data and record pairs.
     */
    private void initStrengthAdapters() {
        this.strengthAdapter1 = new AnalysisAdapter(this.activity);
        this.strengthAdapter2 = new AnalysisAdapter(this.activity);
        this.strengthListView1.setAdapter(this.strengthAdapter1);
        this.strengthListView2.setAdapter(this.strengthAdapter2);

    }

    private void initDataAdapters() {
        this.dataAdapter1 = new AnalysisAdapter(this.activity);
        this.dataAdapter2 = new AnalysisAdapter(this.activity);
        this.dataListView1.setAdapter(this.dataAdapter1);
        this.dataListView2.setAdapter(this.dataAdapter2);

    }

    private void initRecordAdapters() {
        this.recordAdapter1 = new AnalysisAdapter(this.activity);
        this.recordAdapter2 = new AnalysisAdapter(this.activity);
        this.recordListView1.setAdapter(this.recordAdapter1);
        this.recordListView2.setAdapter(this.recordAdapter2);

    }

    /**
     * Any show_add_button value other than 1 hides the add button; titles are reapplied on every
     * successful load.
     */
    private void updateHeaders() {
        if (this.analysisResponse.show_add_button == 1) {
            this.addButton.setVisibility(View.VISIBLE);
        } else {
            this.addButton.setVisibility(View.GONE);
        }

        // The add-note button follows the same isLib() condition as the error path and
        // the task constructor.
        if (this.activity.isLib()) {
            this.addNoteButton.setVisibility(View.GONE);
        } else {
            this.addNoteButton.setVisibility(View.VISIBLE);
        }


        this.noteLayout.setTitle(this.activity.getResources().getString(R.string.note));
        this.strengthLayout.setTitle("实力分析");
        this.dataLayout.setTitle("数据分析");
        this.recordLayout.setTitle("往绩近况");
    }

    /**
     * Binds notes, then the three category sections, then removes the loading header; each bind
     * reads analysisResponse, so it must be set first.
     */
    private void updateAllLists() {
        this.bindNoteList();
        this.bindStrengthList();
        this.bindDataList();
        this.bindRecordList();
        RefreshHeaderHelper.removeRefreshHeader(this.loadingView, this.loadingAnim);
    }

    /**
     * Copies analysis_note into a new list; a null or empty list hides both the note section and
     * its divider, and the adapter still gets the empty list so old notes vanish. Nothing happens
     * when the activity has no match.
     */
    private void bindNoteList() {
        if (this.activity.getMatch() != null) {
            ArrayList<MatchAnalysisResponse.AnalysisData> notes = new ArrayList<MatchAnalysisResponse.AnalysisData>();
            if (this.analysisResponse.analysis_note == null || this.analysisResponse.analysis_note.size() == 0) {

            } else {
                for (int i = 0; i < this.analysisResponse.analysis_note.size(); i++) {
                    notes.add(this.analysisResponse.analysis_note.get(i));
                }
            }
            if (notes.size() == 0) {
                noteLayout.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
            } else {
                noteLayout.setVisibility(View.VISIBLE);
                divider.setVisibility(View.VISIBLE);
            }
            this.noteAdapter.setNotes(notes);
            this.noteAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Keeps rows whose category is "1" and splits them by team id, hid to adapter 1 and vid to
     * adapter 2; other team ids are dropped. Example: rows (1, hid), (1, vid), (2, hid), (1,
     * other) give one row to each adapter.
     */
    private void bindStrengthList() {
        if (this.activity.getMatch() != null) {
            ArrayList<MatchAnalysisResponse.AnalysisData> adapter1List = new ArrayList<MatchAnalysisResponse.AnalysisData>();
            ArrayList<MatchAnalysisResponse.AnalysisData> adapter2List = new ArrayList<MatchAnalysisResponse.AnalysisData>();
            // An empty analysis_data returns before the adapters or section visibility are
            // touched, so rows from an earlier load stay on screen.
            if (this.analysisResponse.analysis_data.size() == 0) {
                return;
            }

            for (int i = 0; i < this.analysisResponse.analysis_data.size(); i++) {
                String category = this.analysisResponse.analysis_data.get(i).getCategory();
                String teamId = this.analysisResponse.analysis_data.get(i).getTeam_id();
                if ("1".equals(category)) {
                    if (teamId.equals(this.activity.getMatch().hid)) {
                        adapter1List.add(this.analysisResponse.analysis_data.get(i));
                    } else if (teamId.equals(this.activity.getMatch().vid)) {
                        adapter2List.add(this.analysisResponse.analysis_data.get(i));
                    }
                }
            }

            // The section hides only when neither team has a row; one empty side still shows its
            // empty list.
            if (adapter1List.size() == 0 && adapter2List.size() == 0) {
                this.strengthLayout.setVisibility(View.GONE);
            } else {
                this.strengthLayout.setVisibility(View.VISIBLE);
            }

            // Only the home-team list is bound with highlighting on.
            this.strengthAdapter1.setHighlight(true);
            this.strengthAdapter1.setAnalysisData(adapter1List);
            this.strengthAdapter1.notifyDataSetChanged();

            this.strengthAdapter2.setHighlight(false);
            this.strengthAdapter2.setAnalysisData(adapter2List);
            this.strengthAdapter2.notifyDataSetChanged();
        }

    }

    /**
     * Same split as bindStrengthList for category "2"; an empty analysis_data likewise leaves the
     * previous rows in place.
     */
    private void bindDataList() {
        if (this.activity.getMatch() != null) {
            ArrayList<MatchAnalysisResponse.AnalysisData> adapter1List = new ArrayList<MatchAnalysisResponse.AnalysisData>();
            ArrayList<MatchAnalysisResponse.AnalysisData> adapter2List = new ArrayList<MatchAnalysisResponse.AnalysisData>();
            if (this.analysisResponse.analysis_data.size() == 0) {
                return;
            }

            for (int i = 0; i < this.analysisResponse.analysis_data.size(); i++) {
                String category = this.analysisResponse.analysis_data.get(i).getCategory();
                String teamId = this.analysisResponse.analysis_data.get(i).getTeam_id();
                if ("2".equals(category)) {
                    if (teamId.equals(this.activity.getMatch().hid)) {
                        adapter1List.add(this.analysisResponse.analysis_data.get(i));
                    } else if (teamId.equals(this.activity.getMatch().vid)) {
                        adapter2List.add(this.analysisResponse.analysis_data.get(i));
                    }
                }
            }

            if (adapter1List.size() == 0 && adapter2List.size() == 0) {
                this.dataLayout.setVisibility(View.GONE);
            } else {
                this.dataLayout.setVisibility(View.VISIBLE);
            }

            this.dataAdapter1.setHighlight(true);
            this.dataAdapter1.setAnalysisData(adapter1List);
            this.dataAdapter1.notifyDataSetChanged();

            this.dataAdapter2.setHighlight(false);
            this.dataAdapter2.setAnalysisData(adapter2List);
            this.dataAdapter2.notifyDataSetChanged();
        }

    }

    /**
     * Same split as bindStrengthList for category "3", feeding the record section's two adapters.
     */
    private void bindRecordList() {
        if (this.activity.getMatch() != null) {
            ArrayList<MatchAnalysisResponse.AnalysisData> adapter1List = new ArrayList<MatchAnalysisResponse.AnalysisData>();
            ArrayList<MatchAnalysisResponse.AnalysisData> adapter2List = new ArrayList<MatchAnalysisResponse.AnalysisData>();
            if (this.analysisResponse.analysis_data.size() == 0) {
                return;
            }

            for (int i = 0; i < this.analysisResponse.analysis_data.size(); i++) {
                String category = this.analysisResponse.analysis_data.get(i).getCategory();
                String teamId = this.analysisResponse.analysis_data.get(i).getTeam_id();
                if ("3".equals(category)) {
                    if (teamId.equals(this.activity.getMatch().hid)) {
                        adapter1List.add(this.analysisResponse.analysis_data.get(i));
                    } else if (teamId.equals(this.activity.getMatch().vid)) {
                        adapter2List.add(this.analysisResponse.analysis_data.get(i));
                    }
                }
            }

            if (adapter1List.size() == 0 && adapter2List.size() == 0) {
                this.recordLayout.setVisibility(View.GONE);
            } else {
                this.recordLayout.setVisibility(View.VISIBLE);
            }

            this.recordAdapter1.setHighlight(true);
            this.recordAdapter1.setAnalysisData(adapter1List);
            this.recordAdapter1.notifyDataSetChanged();

            this.recordAdapter2.setHighlight(false);
            this.recordAdapter2.setAnalysisData(adapter2List);
            this.recordAdapter2.notifyDataSetChanged();
        }

    }

    // Message codes: 1 = data loaded, 2 = load returned an error, 3 = reload requested
    @SuppressLint("HandlerLeak")
    public Handler getHandler() {
        this.handler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                super.handleMessage(message);
                switch (message.what) {
                    // obj must be the Boolean pullRefresh that onSuccess puts on message 1, or the
                    // cast in setHeadersLoading's argument fails.
                    case 1:
                        // A hidden tab skips the UI update. setUserVisibleHint performs it on
                        // the next show, because initialUpdateDone is cleared here.
                        MatchAnalysisFragment.this.initialUpdateDone = false;
                        if (MatchAnalysisFragment.this.visibleToUser) {
                            MatchAnalysisFragment.this.updateHeaders();
                            MatchAnalysisFragment.this.updateAllLists();
                            MatchAnalysisFragment.this.initialUpdateDone = true;
                        }
                        // Set even when the tab is hidden, so the next setUserVisibleHint(true)
                        // takes the bind path instead of requesting again.
                        MatchAnalysisFragment.this.dataLoaded = true;
                        MatchAnalysisFragment.this.activity.analyseLoaded = true;
                        MatchAnalysisFragment.this.activity.refreshCurrentTab();
                        // Ends the pull-to-refresh with the current time from TimeFormatter.now().
                        MatchAnalysisFragment.this.refreshView.completeRefresh(TimeFormatter.now());
                        MatchAnalysisFragment.this.refreshView.resetHeader();
                        MatchAnalysisFragment.this.setHeadersLoading((Boolean) message.obj);
                        break;
                    // Error path: marks the analysis as settled for the host and resets the
                    // refresh header, but leaves dataLoaded false so a later show requests again.
                    case 2:
                        MatchAnalysisFragment.this.activity.analyseLoaded = true;
                        MatchAnalysisFragment.this.activity.refreshCurrentTab();
                        MatchAnalysisFragment.this.refreshView.resetHeader();
                        break;
                    // Attaches the loading header when the refresh view reports state 2, then
                    // requests again; requesting still blocks it if a request is outstanding.
                    case 3:
                        if (MatchAnalysisFragment.this.refreshView.getRefreshState() == 2) {
                            MatchAnalysisFragment.this.loadingAnim = RefreshHeaderHelper.attachRefreshHeader(MatchAnalysisFragment.this.activity, MatchAnalysisFragment.this.loadingView);
                        }
                        MatchAnalysisFragment.this.requestAnalysis(false, MatchAnalysisFragment.this.activity.getRequestId(), false);
                        System.out.println("-------fnxi-----");
                }

            }
        };
        return this.handler;
    }

    /**
     * showProgress and isLib() go to the task constructor; pullRefresh is carried through
     * onSuccess into message 1.
     */
    private void requestAnalysis(boolean showProgress, String requestId, final boolean pullRefresh) {
        // Nothing is sent when requestId is null or empty, or while a request is outstanding. Both
        // overridden callbacks clear requesting again.
        if (requestId != null && !"".equals(requestId) && !this.requesting) {
            this.requesting = true;
            (new MatchAnalysisTask(this.activity, showProgress, requestId, this.activity.isLib()) {
                @Override
                protected void showLoadingView() {
                    MatchAnalysisFragment.this.requesting = false;
                    RefreshHeaderHelper.removeRefreshHeader(MatchAnalysisFragment.this.loadingView, MatchAnalysisFragment.this.loadingAnim);
                    MatchAnalysisFragment.this.activity.analyseLoaded = true;
                    MatchAnalysisFragment.this.activity.refreshCurrentTab();
                    MatchAnalysisFragment.this.refreshView.completeRefresh(TimeFormatter.now());
                    MatchAnalysisFragment.this.refreshView.resetHeader();
                }

                @Override
                protected void onSuccess(MatchAnalysisResponse response) {
                    MatchAnalysisFragment.this.requesting = false;
                    // The header is removed here only for a visible tab; for a hidden tab, message
                    // 1 later removes it inside updateAllLists, or setUserVisibleHint removes it
                    // on the next show.
                    if (MatchAnalysisFragment.this.visibleToUser) {
                        RefreshHeaderHelper.removeRefreshHeader(MatchAnalysisFragment.this.loadingView, MatchAnalysisFragment.this.loadingAnim);
                    }

                    // Code 0 counts as success; only the first element of data is kept as
                    // analysisResponse.
                    if (response.code == 0) {
                        MatchAnalysisFragment.this.noneDataView.setVisibility(View.GONE);
                        MatchAnalysisFragment.this.analysisResponse = response.data.get(0);
                        Message message = MatchAnalysisFragment.this.getHandler().obtainMessage();
                        message.what = 1;
                        message.obj = pullRefresh;
                        MatchAnalysisFragment.this.getHandler().sendMessage(message);
                    } else {
                        MatchAnalysisFragment.this.noneDataView.setVisibility(View.VISIBLE);
                        MatchAnalysisFragment.this.noneDataView.showMessage(response.message);

                        // The error path still reads data.get(0), so the response must carry at
                        // least one element even when code is not 0.
                        if (response.data.get(0).show_add_button == 1) {
                            MatchAnalysisFragment.this.addButton.setVisibility(View.VISIBLE);
                        } else {
                            MatchAnalysisFragment.this.addButton.setVisibility(View.GONE);
                        }

                        if (MatchAnalysisFragment.this.activity.isLib()) {
                            MatchAnalysisFragment.this.addNoteButton.setVisibility(View.GONE);
                        } else {
                            MatchAnalysisFragment.this.addNoteButton.setVisibility(View.VISIBLE);
                        }

                        // The button visibility is set directly above because updateHeaders does
                        // not run on this path.
                        Message message = MatchAnalysisFragment.this.getHandler().obtainMessage();
                        message.what = 2;
                        MatchAnalysisFragment.this.getHandler().sendMessage(message);
                    }

                }
            }).executeTask(true);
        }

    }

    /**
     * Expands all four sections after each successful load.
     */
    private void setHeadersLoading(boolean animate) {
        this.noteLayout.setExpanded(true);
        this.strengthLayout.setExpanded(true);
        this.dataLayout.setExpanded(true);
        this.recordLayout.setExpanded(true);
    }


    /**
     * Only removes the loading header; the refetch starts in onRefreshComplete.
     */
    @Override
    public void onRefresh(MyPullToRefreshView view) {
        RefreshHeaderHelper.removeRefreshHeader(this.loadingView, this.loadingAnim);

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

    @Override
    public void onRefreshComplete(MyPullToRefreshView view) {
        // Passes pullRefresh true so message 1 carries it; a pull made while a request is
        // outstanding sends nothing because of the requesting guard.
        this.requestAnalysis(false, this.activity.getRequestId(), true);

    }

}
