/*
 * Shows the cached mixture-pass match list in a pull-to-refresh expandable list and keeps it in
 * step with OperationDataManager. onActivityCreated wires up the adapter, handler and receiver and
 * posts delayedTask, which marks the fragment ready. That task and setUserVisibleHint share the
 * ready, visible and loaded flags to decide when the first refreshList runs. A pull-down, or a
 * resume with an empty cache on tab 0, calls requestData; its MixturePassTask stores the response
 * in OperationDataManager and messages the Handler, which redraws with groups expanded and puts
 * the activity in purchase mode. The receiver is registered in onStart and removed in onStop, so
 * broadcasts only arrive while the fragment is started.
 */
package com.jalvirex.caipiao.commons.view;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.jalvirex.caipiao.adapter.PassGameAdapter;
import com.jalvirex.caipiao.commons.util.LotteryCacheStore;
import com.jalvirex.caipiao.commons.util.RefreshHeaderHelper;
import com.jalvirex.caipiao.commons.util.ShaiInfoStore;
import com.jalvirex.caipiao.operation.OperationDataManager;
import com.jalvirex.caipiao.response.MixturePassResponse;
import com.jalvirex.caipiao.task.MixturePassTask;
import com.jalvirex.caipiao.ui.MainFragmentActivity;

import java.io.Serializable;

public class GoalsFragment extends Fragment implements SelectionListener,
        TopScrollView.ScrollListener, Serializable {

    private static final long serialVersionUID = 7728120317516195405L;

    private MainFragmentActivity activity;
    private View rootView;
    private PullToRefreshExpandableListView listView;
    private MyNoneDataView emptyView;

    private Handler handler;
    private PassGameAdapter adapter;

    private LinearLayout loadingLayout;
    private View loadingPlaceholder;
    /**
     * Tab position read from the "key" argument; only tab 0 fetches on resume when the cache is
     * empty.
     */
    private int tabIndex;

    /**
     * Set by delayedTask; until then setUserVisibleHint only records visibility and schedules no
     * redraw.
     */
    private boolean ready = false;
    private boolean visible = false;
    /**
     * True once the first redraw has run or been scheduled; after that, visibility changes only
     * remove the loading header and onResume may redraw.
     */
    private boolean loaded = false;
    /**
     * The first bind expands every group even when keepExpand is false; later binds expand only
     * when keepExpand is true.
     */
    private boolean firstExpand = true;

    private GoalsReceiver refreshReceiver;
    private IntentFilter refreshFilter;

    public GoalsFragment() {

    }

    /**
     * onCreateView reads tabIndex back through getArguments(), so the arguments must be set before
     * the view is created.
     */
    public static final GoalsFragment newInstance(int tabIndex) {
        final GoalsFragment fragment = new GoalsFragment();
        Bundle args = new Bundle();
        args.putInt("key", tabIndex);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.main_fragment_one, container,
                false);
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
        handler = createHandler();
        // Even with a zero delay, delayedTask runs only after this callback returns, so the
        // adapter below is attached before ready becomes true.
        handler.postDelayed(delayedTask, 0);
        adapter = new PassGameAdapter(activity);
        adapter.setListener(this);
        listView.getRefreshableView().setAdapter(adapter);

        refreshReceiver = new GoalsReceiver();
        refreshFilter = new IntentFilter();
        refreshFilter.addAction("com.jalvirex.caipiao.MainGoals");

        // A non-null state means the fragment is being recreated, so the pass cache is reloaded
        // through LotteryCacheStore before any redraw reads it.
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
        // Paired with unregisterReceiver in onStop; registering twice without stopping would throw
        // on the second unregister.
        activity.registerReceiver(refreshReceiver, refreshFilter);
        super.onStart();
    }

    @Override
    public void onResume() {
        // With cached data, redraw only after the first load and clear the purchase-checked state;
        // with no data, only tab 0 fetches, so another tab stays blank until the user pulls or tab
        // 0 fills the shared cache.
        if (OperationDataManager.getInstance().getMixtureGroup1Sorted().size() != 0) {
            if (loaded) {
                refreshList(false);
                onSelectionChanged();
            }
        } else {
            // 加载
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
        activity.unregisterReceiver(refreshReceiver);
        super.onStop();
    }

    @Override
    public void onDestroy() {

        // adapter is still null if the fragment is destroyed before onActivityCreated ran.
        if (adapter != null) {
            adapter.clearData();
        }
        super.onDestroy();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Visible and ready but not loaded: the first redraw is posted 300 ms later and loaded is
        // set at once, so a second visibility call in that window does not post it again. Before
        // ready, only visible is stored and delayedTask does the first redraw.
        if (isVisibleToUser) {
            if (ready) {
                if (!loaded) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshList(false);
                            RefreshHeaderHelper.removeRefreshHeader(
                                    loadingLayout, loadingPlaceholder);
                        }
                    }, 300);
                    loaded = true;
                } else {
                    RefreshHeaderHelper.removeRefreshHeader(loadingLayout,
                            loadingPlaceholder);
                }
            }
            visible = true;
        } else {
            visible = false;
        }
    }

    private void initViews() {
        listView = (PullToRefreshExpandableListView) rootView
                .findViewById(R.id.expandable_list);
        setupPullToRefresh(listView);

        loadingLayout = (LinearLayout) rootView.findViewById(R.id.loading);
        emptyView = (MyNoneDataView) rootView.findViewById(R.id.none_view);
    }

    private void setupPullToRefresh(
            PullToRefreshExpandableListView pullToRefreshListView) {
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // 设置下拉监听器
        pullToRefreshListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ExpandableListView>() {
                    @Override
                    public void onRefresh(
                            PullToRefreshBase<ExpandableListView> refreshView) {
                        // The ShaiInfoStore data is cleared before refetching; disableCache is
                        // false, so the task may still use its cache.
                        ShaiInfoStore.clearShaiData();
                        requestData(false);
                    }
                });
    }

    /**
     * Does nothing while the sorted cache is empty or the adapter is not yet created. Otherwise it
     * rebinds the adapter and, on the first bind or when keepExpand is true, expands every group.
     * For example, with 3 groups and keepExpand false on a later call, the groups keep whatever
     * expanded state the user left.
     */
    public void refreshList(boolean keepExpand) {
        if (OperationDataManager.getInstance().getMixtureGroup1Sorted().size() != 0) {
            if (adapter != null) {
                adapter.bindGames(OperationDataManager.getInstance()
                        .getMixtureGroup1Sorted());
                adapter.notifyDataSetChanged();
                if (keepExpand || firstExpand) {
                    for (int i = 0; i < adapter.getGroupCount(); i++) {
                        listView.getRefreshableView().expandGroup(i);
                    }
                    firstExpand = false;
                }
            }
        }
    }

    /** 标记页面已就绪，可见时刷新列表 */
    private Runnable delayedTask = new Runnable() {
        // Runs once after onActivityCreated: if the tab is already visible it performs the first
        // redraw itself; either way it marks the fragment ready for setUserVisibleHint.
        @Override
        public void run() {
            if (visible) {
                refreshList(false);
                loaded = true;
            }
            ready = true;
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler createHandler() {
        // Each call builds a new Handler and overwrites the handler field, so whichever instance
        // was created last is the one held afterwards.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                // Fetch succeeded: redraw with all groups expanded, mark purchases checked, end
                // the pull animation and switch purchase mode on with argument 1.
                case 1:
                    refreshList(true);
                    activity.setPurchaseChecked(true);
                    listView.onRefreshComplete();
                    activity.setPurchaseMode(true, 1);
                    break;

                // Fetch failed: only the pull animation ends; onSuccess has already shown the
                // empty view.
                case 2:
                    listView.onRefreshComplete();
                    break;

                default:
                    break;
                }
            }
        };
        return handler;
    }

    public void requestData(boolean disableCache) {
        new MixturePassTask(activity, disableCache) {
            @Override
            protected void onSuccess(MixturePassResponse response) {
                // Success needs code 0 and non-null data; any other response puts response.message
                // into the empty view.
                if (response.code == 0 && response.data != null) {
                    OperationDataManager.getInstance().setMixtureGroup1(
                            response.data, true);
                    Message msg = createHandler().obtainMessage();
                    msg.what = 1;
                    createHandler().sendMessage(msg);
                } else {
                    Message msg = createHandler().obtainMessage();
                    msg.what = 2;
                    listView.setEmptyView(emptyView);
                    emptyView.showMessage(response.message);
                    createHandler().sendMessage(msg);
                }
            }

            @Override
            protected void showLoadingView() {
                // Instead of showing a loading view, this override just ends the pull-to-refresh
                // animation.
                listView.onRefreshComplete();
            };
        }.executeTask(true);
    }

    /**
     * Lets outside callers end the refresh animation; isSuccess does not change the result, and
     * the null check covers calls made before onCreateView.
     */
    public void setRefreshComplete(boolean isSuccess) {
        if (listView != null) {
            listView.onRefreshComplete();
        }
    }

    @Override
    public void onSelectionChanged() {
        // Any selection change clears the activity's purchase-checked flag; a successful fetch
        // sets it true again.
        activity.setPurchaseChecked(false);
    }

    /**
     * Listens for "com.jalvirex.caipiao.MainGoals". A true "doubleClick" extra scrolls to the
     * first group; any other broadcast redraws from the cache without forcing groups open.
     */
    private class GoalsReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            boolean doubleClickTab = intent.getBooleanExtra("doubleClick",
                    false);
            if (doubleClickTab) {
                listView.getRefreshableView()
                        .setSelectedGroup(0);
            } else {
                refreshList(false);
            }
        }

    }
}
