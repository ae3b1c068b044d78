/*
 * Shows the mixture-pass match list from OperationDataManager in a pull-to-refresh expandable
 * list, with an empty view and control over the activity's purchase button. The view is inflated
 * once per instance and reused. onActivityCreated attaches the adapter, handler and receiver and
 * posts delayedTask; that task and setUserVisibleHint use the ready, visible and loaded flags to
 * schedule the first redraw. requestData runs MixturePassTask, stores the data and the response
 * message, and messages the Handler, which reattaches the adapter and redraws. refreshList also
 * picks the empty-view text and enables purchasing after the first bind.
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
import com.jalvirex.caipiao.adapter.MixturePassAdapter;
import com.jalvirex.caipiao.commons.util.LotteryCacheStore;
import com.jalvirex.caipiao.commons.util.RefreshHeaderHelper;
import com.jalvirex.caipiao.commons.util.ShaiInfoStore;
import com.jalvirex.caipiao.core.XSHApplication;
import com.jalvirex.caipiao.operation.OperationDataManager;
import com.jalvirex.caipiao.response.MixturePassResponse;
import com.jalvirex.caipiao.task.MixturePassTask;
import com.jalvirex.caipiao.ui.MainFragmentActivity;

import java.io.Serializable;

public class MixFragment extends Fragment implements SelectionListener,
        TopScrollView.ScrollListener, Serializable {

    private static final long serialVersionUID = -8002147196694910575L;

    private MainFragmentActivity activity;
    private View rootView;// 缓存Fragment view
    private PullToRefreshExpandableListView listView;
    private MyNoneDataView emptyView;

    private Handler handler;
    private MixturePassAdapter adapter;

    private LinearLayout loadingLayout;
    private View loadingPlaceholder;
    /**
     * Read from the "key" argument on every onCreateView; only tab 0 fetches on resume when the
     * cache is empty.
     */
    private int tabIndex;

    /**
     * Set by delayedTask; before that, setUserVisibleHint only records visibility.
     */
    private boolean ready = false;
    private boolean visible = false;
    /**
     * True once the first redraw has run or been scheduled, so later visibility changes only
     * remove the loading header.
     */
    private boolean loaded = false;
    /**
     * The first bind expands every group even without keepExpand.
     */
    private boolean firstExpand = true;
    /**
     * Reset in each onActivityCreated; the first refreshList that binds data enables the purchase
     * button and clears this flag.
     */
    private boolean firstLoad = true;

    private MixReceiver refreshReceiver;
    private IntentFilter refreshFilter;

    /**
     * Message from the latest fetch, success or failure, shown when bound data has no entries
     * outside single-pass mode 1; empty until a fetch returns.
     */
    private String emptyMessage = "";

    public MixFragment() {

    }

    public static final MixFragment newInstance(int tabIndex) {
        final MixFragment fragment = new MixFragment();
        Bundle args = new Bundle();
        args.putInt("key", tabIndex);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // 判断Fragment 是否已经存在
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.main_fragment_one, container,
                    false);
            initViews();
        }
        // Read outside the null check, so tabIndex is set even when the cached rootView is reused.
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
        // Even with a zero delay, delayedTask runs after this callback, so the adapter is attached
        // before ready becomes true.
        handler.postDelayed(delayedTask, 0);
        adapter = new MixturePassAdapter(activity);
        adapter.setSelectionListener(this);
        listView.getRefreshableView().setAdapter(adapter);

        refreshReceiver = new MixReceiver();
        refreshFilter = new IntentFilter();
        refreshFilter.addAction("com.jalvirex.caipiao.MainMix");

        // Reset here so that the purchase button is enabled again on the first bind after the
        // activity is recreated.
        firstLoad = true;
        if (savedInstanceState != null) {
            // 重新启动后恢复缓存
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
        activity.registerReceiver(refreshReceiver, refreshFilter);
        super.onStart();
    }

    @Override
    public void onResume() {
        // With cached data, redraw only after the first load; the activity's purchase view is
        // refreshed either way. With no data, only tab 0 fetches.
        if (OperationDataManager.getInstance().getMixtureGroup1Sorted().size() != 0) {
            if (loaded) {
                refreshList(false);
                onSelectionChanged();
            }
            activity.refreshPurchase();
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
        // set at once, so repeated visibility calls in that window do not post again.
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

    /**
     * Runs only on the first inflation, so the pull listener and view lookups happen once per
     * instance.
     */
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
                        // The ShaiInfoStore data is cleared before refetching; the task may still
                        // use its cache because disableCache is false.
                        ShaiInfoStore.clearShaiData();
                        requestData(false);
                    }
                });
    }

    public void setRefreshComplete(boolean isSuccess) {
        if (listView != null) {
            listView.onRefreshComplete();
        }
    }

    /**
     * Skipped while the sorted cache is empty or the adapter is missing. Otherwise it rebinds,
     * expands all groups on the first bind or when keepExpand is true, updates the empty view, and
     * enables purchasing once.
     */
    private void refreshList(boolean keepExpand) {
        if (OperationDataManager.getInstance().getMixtureGroup1Sorted().size() != 0) {
            if (adapter != null) {
                adapter.setData(OperationDataManager.getInstance()
                        .getMixtureGroup1Sorted());
                adapter.notifyDataSetChanged();
                if (keepExpand || firstExpand) {
                    for (int i = 0; i < adapter.getGroupCount(); i++) {
                        listView.getRefreshableView().expandGroup(i);
                    }
                    firstExpand = false;
                }

                // getDateCount decides the empty view: a positive count detaches it; zero shows a
                // fixed single-pass notice when XSHApplication.singlePassMode is 1, otherwise
                // emptyMessage.
                if (adapter.getDateCount() > 0) {
                    listView.setEmptyView(null);
                } else {
                    listView.setEmptyView(emptyView);
                    if (XSHApplication.singlePassMode == 1) {
                        emptyView.showMessage("暂无单关胜平负赛事开售");
                    } else {
                        emptyView.showMessage(emptyMessage);
                    }
                }

                // 首次加载后启用购彩按钮
                if (firstLoad) {
                    activity.setPurchaseEnabled(true);
                    firstLoad = false;
                }
            }
        }
    }

    /** 标记页面已就绪 */
    private Runnable delayedTask = new Runnable() {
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
        // Each call builds a new Handler and overwrites the handler field.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                // Fetch succeeded: the adapter is set on the list again before redrawing with
                // every group expanded, then purchases are marked checked, the pull animation ends
                // and purchase mode is set with argument 0.
                case 1:
                    listView.getRefreshableView()
                            .setAdapter(adapter);
                    refreshList(true);
                    activity.setPurchaseChecked(true);
                    listView.onRefreshComplete();
                    activity.setPurchaseMode(true, 0);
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

    private void requestData(boolean disableCache) {
        new MixturePassTask(activity, disableCache) {
            @Override
            protected void onSuccess(MixturePassResponse response) {
                // The activity's purchase view is refreshed on every response, before the result
                // is checked.
                activity.refreshPurchase();
                if (response.code == 0 && response.data != null) {
                    OperationDataManager.getInstance().setMixtureGroup1(
                            response.data, true);
                    Message msg = createHandler().obtainMessage();
                    msg.what = 1;
                    // Kept even on success so that refreshList can show it if the new data has no
                    // entries.
                    emptyMessage = response.message;
                    createHandler().sendMessage(msg);

                } else {
                    // Failure means a nonzero code or null data; the cached list is left as it was
                    // and only the empty view shows the message.
                    Message msg = createHandler().obtainMessage();
                    msg.what = 2;
                    emptyMessage = response.message;
                    listView.setEmptyView(emptyView);
                    emptyView.showMessage(response.message);
                    createHandler().sendMessage(msg);
                }
            }

            @Override
            protected void showLoadingView() {
                // This override refreshes the purchase view and ends the pull animation instead of
                // showing a loading view.
                activity.refreshPurchase();
                listView.onRefreshComplete();
            };
        }.executeTask(true);
    }

    @Override
    public void onSelectionChanged() {
        activity.setPurchaseChecked(false);
    }

    /**
     * Listens for "com.jalvirex.caipiao.MainMix". A true "doubleClick" extra scrolls to the
     * first group; anything else redraws from the cache.
     */
    private class MixReceiver extends BroadcastReceiver {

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
