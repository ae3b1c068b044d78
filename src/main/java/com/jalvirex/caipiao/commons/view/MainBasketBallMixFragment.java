/*
 * Shows one basketball tab as a pull-to-refresh expandable list backed by
 * BasketballMixturePassAdapter and the sorted group held by OperationDataManager. loadData runs a
 * BasketballEventTask; on success the data goes into OperationDataManager, and a Handler message
 * re-binds the adapter, expands every group and sets purchase mode 0 on the activity. First
 * display is gated by ready (set by initRunnable after onActivityCreated), visible (from
 * setUserVisibleHint) and loaded, so the list is filled once, whichever comes last. The activity's
 * purchase bar is refreshed on resume and around each load, and enabled the first time updateList
 * draws data.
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
import com.jalvirex.caipiao.adapter.BasketballMixturePassAdapter;
import com.jalvirex.caipiao.commons.util.LotteryCacheStore;
import com.jalvirex.caipiao.commons.util.RefreshHeaderHelper;
import com.jalvirex.caipiao.commons.util.ShaiInfoStore;
import com.jalvirex.caipiao.commons.util.TabStateStore;
import com.jalvirex.caipiao.core.XSHApplication;
import com.jalvirex.caipiao.operation.OperationDataManager;
import com.jalvirex.caipiao.response.MixturePassResponse;
import com.jalvirex.caipiao.task.BasketballEventTask;
import com.jalvirex.caipiao.ui.MainFragmentActivity;

public class MainBasketBallMixFragment extends Fragment implements SelectionListener, TopScrollView.ScrollListener {

    private MainFragmentActivity activity;

    /**
     * A new Handler is stored here on every getHandler call. setUserVisibleHint reads it only once
     * ready is true, which requires initRunnable to have run through this handler.
     */
    private Handler handler;

    private View rootView;

    private LinearLayout loadingView;

    private PullToRefreshExpandableListView listView;

    private MyNoneDataView emptyView;

    // 刷新header页面
    private View placeholderView;

    private BasketballMixturePassAdapter adapter;

    private MsgReceiver receiver;

    private IntentFilter filter;

    /**
     * Tab index from the arguments; when shared data is empty, only position 0 triggers a load on
     * resume.
     */
    private int position;

    /**
     * ready: initRunnable has run. visible: last value from setUserVisibleHint. loaded: the first
     * fill has happened or been posted, so later shows just drop the refresh header.
     */
    private boolean ready = false;

    private boolean visible = false;

    private boolean loaded = false;

    /**
     * Forces all groups open on the first updateList with data, whatever autoExpand is; cleared
     * after that.
     */
    private boolean expandPending = true;

    /**
     * True until the first updateList that reaches the adapter with data, which then enables
     * purchasing on the activity.
     */
    private boolean firstResult = true;

    /**
     * Message from the last server reply, used as the empty-view text outside single-pass mode 1.
     */
    private String message = "";


    /**
     * 当Activity创建时执行，标记初始化完成.
     */
    private Runnable initRunnable = new Runnable() {
        @Override
        public void run()
        {
            // Posted with zero delay, so it runs after onActivityCreated has bound the adapter. If
            // the tab is already visible, this run does the first fill.
            if (visible)
            {
                loaded = true;
                updateList(false);
            }
            ready = true;
        }
    };

    /**
     * 创建新的实例<br>
     * 
     * @param sectionNumber
     * @return
     */
    public static final MainBasketBallMixFragment newInstance(int sectionNumber) {
        MainBasketBallMixFragment fragment = new MainBasketBallMixFragment();
        Bundle args = new Bundle();
        args.putInt("key", sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.main_fragment_one, container, false);
        initViews();
        // Requires arguments to be set, as newInstance does; otherwise getArguments returns null
        // and this throws.
        position = getArguments().getInt("key");
        return rootView;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
    }
 
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        activity = (MainFragmentActivity) getActivity();

        // The handler field is first created by this call, and initRunnable is queued on it.
        getHandler().postDelayed(initRunnable, 0);

        adapter = new BasketballMixturePassAdapter(activity);
        adapter.setCallback(this);
        listView.getRefreshableView().setAdapter(adapter);

        receiver = new MsgReceiver();
        filter = new IntentFilter();
        // Built here but registered only in onStart and unregistered in onStop, so updates arrive
        // only while the fragment is started.
        filter.addAction("com.jalvirex.caipiao.MainBasketballMix");

        // Reset on every activity creation, so a re-created activity gets setPurchaseEnabled(true)
        // again on the next fill.
        firstResult = true;

        // A re-created fragment gets a non-null bundle, since onSaveInstanceState always adds an
        // entry, and then reloads the cached basketball passes.
        if (savedInstanceState != null)
        {
            LotteryCacheStore.restoreBasketballPasses();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        outState.putBoolean("Crash", true);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart()
    {
        activity.registerReceiver(receiver, filter);
        super.onStart();
    }

    @Override
    public void onStop()
    {
        activity.unregisterReceiver(receiver);
        super.onStop();
    }

    /**
     * 监听，查看重新打开时是否有数据改变过<br>
     */
    @Override
    public void onResume()
    {

        // When shared data exists and this tab has loaded, a TabStateStore flag for tab 0 makes it
        // reload, and otherwise it redraws and clears the purchase check. With empty data, only
        // position 0 loads.
        if (OperationDataManager.getInstance().getMixtureGroup3Sorted().size() != 0)
        {
            if (loaded)
            {
                if (TabStateStore.needsRefresh(0))
                {
                    loadData(false);
                    TabStateStore.setPendingTabs(false);
                    // The refresh flags are cleared when the request starts, before its result
                    // arrives.
                    TabStateStore.setState(0, 1);

                }
                else
                {
                    updateList(false);
                    onSelectionChanged();
                }
            }
            // The purchase bar is refreshed whenever shared data exists, even if this tab has not
            // loaded yet.
            activity.refreshPurchase();
        }
        else
        {
            if (position == 0)
            {
                loadData(false);
            }
        }

        super.onResume();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onDestroy()
    {
        if (adapter != null)
        {
            adapter.clear();
        }
        super.onDestroy();
    }

    /**
     * 切换时触发的事件.<br>
     * 
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser)
        {

            // Until ready, only visible is recorded and initRunnable handles the first fill. After
            // ready, the first show fills 300 ms later and removes the refresh header; later shows
            // remove the header at once.
            if (ready)
            {
                if (!loaded)
                {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run()
                        {
                            updateList(false);
                            RefreshHeaderHelper.removeRefreshHeader(loadingView, placeholderView);
                        }
                    }, 300);
                    // Set before the delayed fill runs, so repeated shows inside the 300 ms do not
                    // queue a second fill.
                    loaded = true;
                }
                else
                {
                    RefreshHeaderHelper.removeRefreshHeader(loadingView, placeholderView);
                }
            }
            visible = true;
        }
        else
        {
            visible = false;
        }
    }

    /**
     * 在这个地方初始化窗口组件.<br>
     */
    private void initViews()
    {
        listView = (PullToRefreshExpandableListView) rootView.findViewById(R.id.expandable_list);
        setupPullToRefresh(listView);
        loadingView = (LinearLayout) rootView.findViewById(R.id.loading);
        emptyView = (MyNoneDataView) rootView.findViewById(R.id.none_view);
    }

    /**
     * 设置刷新模式.<br>
     * 
     * @param chocieNumHolder
     */
    private void setupPullToRefresh(final PullToRefreshExpandableListView chocieNumHolder)
    {
        // Refresh is started only by pulling from the top; each pull clears ShaiInfoStore data and
        // then loads.
        chocieNumHolder.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        chocieNumHolder.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ExpandableListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView)
            {
                ShaiInfoStore.clearShaiData();
                loadData(false);
            }
        });
    }

    /**
     * 刷新布局.<br>
     * 
     * @param autoExpand
     *            true: 默认展开; false: 不展开.
     */
    public void updateList(boolean autoExpand)
    {
        // With an empty shared group the method returns early, keeping the current adapter
        // contents and empty view.
        if (OperationDataManager.getInstance().getMixtureGroup3Sorted().size() == 0)
        {
            return;
        }
        if (adapter != null)
        {
            adapter.setData(OperationDataManager.getInstance().getMixtureGroup3Sorted());
            adapter.notifyDataSetChanged();

            // For example, the first fill after creation expands every group through expandPending
            // even with autoExpand false. Afterwards only a successful load, which passes true,
            // expands them again.
            if (autoExpand || expandPending)
            {
                for (int i = 0; i < adapter.getGroupCount(); i++)
                {
                    listView.getRefreshableView().expandGroup(i);
                }
                expandPending = false;
            }

            // The empty view depends on the adapter's pass count rather than its group count.
            if (adapter.getPassCount() > 0)
            {
                listView.setEmptyView(null);
            }
            else
            {
                listView.setEmptyView(emptyView);

                // Mode 1 uses a fixed text; any other mode shows the last server message, which is
                // empty before the first load.
                if (XSHApplication.singlePassMode == 1)
                {
                    emptyView.showMessage("暂无单关胜负赛事开售");
                }
                else
                {
                    emptyView.showMessage(message);
                }
            }
            // Only the first fill after activity creation enables purchasing; later fills leave
            // that state alone.
            if (firstResult)
            {
                activity.setPurchaseEnabled(true);
                firstResult = false;
            }
        }
    }

    /**
     * 取得信息处理方法
     * 
     * @return
     */
    @SuppressLint("HandlerLeak")
    private Handler getHandler() {
        // Each call binds a new Handler to the calling thread's looper and replaces the handler
        // field.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg)
            {
                super.handleMessage(msg);
                switch (msg.what)
                {
                // what 1 is a successful load: the adapter is rebound, updateList(true) opens
                // every group, the purchase state is checked and set to mode 0, and the spinner
                // stops. what 2 is a failed load and only stops the spinner.
                case 1:
                    ExpandableListView expandableListView = listView.getRefreshableView();
                    expandableListView.setAdapter(adapter);
                    updateList(true);
                    activity.setPurchaseChecked(true);
                    listView.onRefreshComplete();
                    activity.setPurchaseMode(true, 0);
                    break;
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

    /**
     * 从后台抓取数据.<br>
     */

    public void loadData(final boolean isEdit)
    {
        new BasketballEventTask(activity, isEdit) {
            @Override
            protected void onSuccess(MixturePassResponse results)
            {
                // Refreshed before the result is checked, so it runs on both success and failure.
                activity.refreshPurchase();
                // Both code 0 and non-null data are needed. The data is stored before the message
                // is queued, so updateList draws the new group.
                if(results.code == 0&&results.data!=null){
                    MixturePassResponse mixturePassResponse = results;
                    OperationDataManager.getInstance().setMixtureGroup3(mixturePassResponse.data, true);
                    Message message = getHandler().obtainMessage();
                    // Saved before sending, so updateList can show the text if no pass is
                    // available.
                    MainBasketBallMixFragment.this.message = results.message;
                    message.what = 1;
                    getHandler().sendMessage(message);
                }else {
                    Message message = getHandler().obtainMessage();
                    message.what = 2;
                    MainBasketBallMixFragment.this.message = results.message;
                    // Failure sets the empty view and its text here directly; message 2 then only
                    // ends the refresh spinner.
                    listView.setEmptyView(emptyView);
                    emptyView.showMessage(results.message);
                    getHandler().sendMessage(message);
                }
            };

            @Override
            protected void showLoadingView() {

                // When the task shows its own loading view, the purchase bar is refreshed and the
                // pull spinner stopped right away.
                activity.refreshPurchase();

                listView.onRefreshComplete();
            };
        }.executeTask(true);

    }

    public void finishRefresh(boolean flag)
    {
        // Does nothing until onCreateView has assigned listView.
        if (listView != null)
        {
            listView.onRefreshComplete();
        }
    }

    @Override
    public void onSelectionChanged()
    {
        // Any adapter selection change clears the activity's purchase check; onResume also calls
        // this after a redraw.
        activity.setPurchaseChecked(false);
    }

    public class MsgReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // doubleClick true scrolls to the first group; any other broadcast with this action
            // redraws from the shared data.
            if (intent.getBooleanExtra("doubleClick", false) == true)
            {
                listView.getRefreshableView().setSelectedGroup(0);
            }
            else
            {
                updateList(false);
            }
        }
    }

}
