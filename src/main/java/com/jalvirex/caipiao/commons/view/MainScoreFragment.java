/*
 * Lists the sorted mixture games kept in OperationDataManager in a pull-to-refresh expandable
 * list, with the adapter on play type 203. Data comes in through MixturePassTask, which stores a
 * good result in OperationDataManager and posts message 1; the handler then redraws, expands every
 * group, ends the refresh and calls setPurchaseMode with 3, while a bad result puts the server
 * message in MyNoneDataView. requestData is private, so fetches start only from a pull or from
 * onResume on tab 0 with an empty store. Visibility flags defer the first fill until both setup
 * and visibility have happened, and a receiver on the MainScore action redraws or scrolls the
 * list.
 */
package com.jalvirex.caipiao.commons.view;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.jalvirex.caipiao.R;
import com.jalvirex.caipiao.SelectionListener;
import com.jalvirex.caipiao.adapter.LotteryScoreExpandableAdapter;
import com.jalvirex.caipiao.commons.util.LotteryCacheStore;
import com.jalvirex.caipiao.commons.util.RefreshHeaderHelper;
import com.jalvirex.caipiao.commons.util.ShaiInfoStore;
import com.jalvirex.caipiao.operation.OperationDataManager;
import com.jalvirex.caipiao.response.MixturePassResponse;
import com.jalvirex.caipiao.task.MixturePassTask;
import com.jalvirex.caipiao.ui.MainFragmentActivity;

import java.io.Serializable;

public class MainScoreFragment extends Fragment implements SelectionListener, TopScrollView.ScrollListener, Serializable {

    private static final long serialVersionUID = 6996021156043029496L;
    private MainFragmentActivity activity;
    private LinearLayout loadingView;
    private Handler handler;

    private View rootView;
    private PullToRefreshExpandableListView listView;
    private LotteryScoreExpandableAdapter adapter;
    private MyNoneDataView noneDataView;

    private View contentLayout;
    /**
     * The three flags coordinate the first fill: created is set by delayedLoad, visible follows
     * setUserVisibleHint, and loaded stops a second first fill.
     */
    private boolean created = false;
    private boolean visible = false;
    private boolean loaded = false;
    // Fills the list right away if the page is already visible when the fragment is set up
    private Runnable delayedLoad = new Runnable() {
        @Override
        public void run() {
            if (visible) {
                updateList(false);
                loaded = true;
            }
            created = true;
        }
    };
    private MsgReceiver msgReceiver;
    private IntentFilter filter;
    /**
     * The tab index travels in the arguments under "key" and is read in onCreateView, which needs
     * these arguments to be present.
     */
    public static final MainScoreFragment newInstance(int tabIndex) {
        MainScoreFragment f = new MainScoreFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("key", tabIndex);
        f.setArguments(bundle);
        return f;
    }

    private int tabIndex;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.main_fragment_one, container, false);
        initViews();
        tabIndex = getArguments().getInt("key");
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = (MainFragmentActivity) getActivity();
        
        // Posted rather than run inline, so it executes after the adapter below is attached.
        ensureHandler().postDelayed(delayedLoad, 0);
        
        // This is a second Handler, since ensureHandler creates a fresh one per call; any message
        // sent through it goes to the same switch.
        adapter = new LotteryScoreExpandableAdapter(activity, ensureHandler());
        adapter.setCallback(this);
        listView.getRefreshableView().setAdapter(adapter);
        msgReceiver = new MsgReceiver();
        filter = new IntentFilter();
        filter.addAction("com.jalvirex.caipiao.MainScore");
        // Set when the fragment is restored from saved state; the cached passes are restored then.
        if (savedInstanceState != null) {
            LotteryCacheStore.restoreJingcaiPasses();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("Crash", true);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        // Registration lasts from onStart to onStop; both calls must stay paired.
        activity.registerReceiver(msgReceiver, filter);
        super.onStart();
    }

    @Override
    public void onResume() {
        // A filled page redraws and clears the purchase check on every resume; before the first
        // fill nothing happens here. An empty store triggers a fetch only on tab 0.
        if (OperationDataManager.getInstance().getMixtureGroup1Sorted().size() != 0) {
            if (loaded) {
                updateList(false);
                onSelectionChanged();
            }
        } else {
            if (tabIndex == 0) {
                requestData(false);
            }
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        activity.unregisterReceiver(msgReceiver);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        if (adapter != null) {
            adapter.clear();
        }
        super.onDestroy();
    }

    /**
     * Example of the deferred case: delayedLoad runs while the page is hidden, so created is true
     * and loaded false; when the page then becomes visible, the fill is posted with a 300 ms delay
     * and loaded is set immediately. Later visible calls only remove the refresh header.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (created) {
                if (!loaded) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            updateList(false);
                            RefreshHeaderHelper.removeRefreshHeader(loadingView, contentLayout);
                        }
                    }, 300);
                    loaded = true;
                } else {
                    RefreshHeaderHelper.removeRefreshHeader(loadingView, contentLayout);
                }
            }
            visible = true;
        } else {
            visible = false;
        }
    }

    private void initViews() {
        listView = (PullToRefreshExpandableListView) rootView.findViewById(R.id.expandable_list);
        setupPullToRefresh(listView);
        loadingView = (LinearLayout) rootView.findViewById(R.id.loading);
        noneDataView = (MyNoneDataView) rootView.findViewById(R.id.none_view);
    }
    
    private void setupPullToRefresh(PullToRefreshExpandableListView list) {
        list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ExpandableListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
                
                // A pull drops the ShaiInfoStore data and fetches again with clearCache false.
                ShaiInfoStore.clearShaiData();
                requestData(false);
            }
        });
    }

    @SuppressLint("HandlerLeak")
    private Handler ensureHandler() {
        handler = new Handler() {
            public void handleMessage(android.os.Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                case 1:
                    updateList(true);
                    activity.setPurchaseChecked(true);
                    listView.onRefreshComplete();
                    activity.setPurchaseMode(true, 3);
                    break;
                case 2:
                    listView.onRefreshComplete();
                    break;
                case 8:
                    updateList(false);
                    onSelectionChanged();
                    break;
                }
            };
        };
        return handler;
    }
    
    /**
     * True until the first expansion, so only the first fill expands groups without being asked.
     */
    private boolean firstExpand = true;
    
    /**
     * Nothing is drawn before the adapter exists or while the store is empty, and firstExpand then
     * stays true. Example: the first call with data expands every group and clears firstExpand; a
     * later call with false only refreshes rows; a call with true expands every group again.
     */
    public void updateList(boolean forceExpand) {
        if (adapter != null) {
            if (OperationDataManager.getInstance().getMixtureGroup1Sorted().size() != 0) {
                adapter.setPlayType(203);
                adapter.setGames(OperationDataManager.getInstance().getMixtureGroup1Sorted());
                adapter.notifyDataSetChanged();
                if (forceExpand || firstExpand) {
                    for (int i = 0; i < adapter.getGroupCount(); ++i) {
                        listView.getRefreshableView().expandGroup(i);
                    }
                    firstExpand = false;
                } 
            }
        }
    }
    
    /**
     * Success needs code 0 and non-null data. Otherwise the server message goes to the empty view,
     * and a blank message falls back to placeholder text. showLoadingView stops the spinner directly
     * without the handler.
     */
    private void requestData(boolean clearCache) {
        new MixturePassTask(activity, clearCache) {

            @Override
            protected void onSuccess(MixturePassResponse result) {
                if (result.code == 0 && result.data != null) {
                    // Saving before sending message 1 means the handler redraws from the new data.
                    OperationDataManager.getInstance().setMixtureGroup1(result.data, true);
                    android.os.Message msg = ensureHandler().obtainMessage();
                    msg.what = 1;
                    ensureHandler().sendMessage(msg);
                } else {
                    android.os.Message msg = ensureHandler().obtainMessage();
                    msg.what = 2;
                    // Attaching the empty view lets the list switch to the message view only when
                    // it has no rows.
                    listView.setEmptyView(noneDataView);
                    noneDataView.showMessage(result.message);
                    ensureHandler().sendMessage(msg);
                }
            }

            @Override
            protected void showLoadingView() {
                listView.onRefreshComplete();
            }
            
        }.executeTask(true);
    }
    
    /**
     * Guarded because listView is null until onCreateView has run.
     */
    public void setRefreshComplete(boolean staySelected) {
        if (listView != null) {
            listView.onRefreshComplete();
        }
    }

    
    @Override
    public void onSelectionChanged() {
        // Used as the adapter's callback and called directly after redraws.
        activity.setPurchaseChecked(false);
    }
    
    
    /**
     * Receives only intents with the MainScore action set up in onActivityCreated; "doubleClick"
     * scrolls to the first group, otherwise rows are refreshed.
     */
    public class MsgReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getBooleanExtra("doubleClick", false)) {
                ExpandableListView expandableList = listView.getRefreshableView();
                expandableList.setSelectedGroup(0);
            } else {
                updateList(false);
            }
                
        }
        
    }
    
}
