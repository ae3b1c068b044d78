/*
 * Shows the user's presents in a pull-to-refresh list that is the single page of a ViewPager.
 * createContentView builds the pager and list and wires the refresh and scroll listeners, then
 * setupViews attaches the adapter and starts the first load. Each load runs a MyPresentTask whose
 * result goes into the shared OperationDataManager present list, and refreshList then rebinds
 * pageState and the adapter to that list. The loading flag keeps the scroll listener from starting
 * overlapping page loads. The static AppState.presentsLoaded flag is set after a good load and
 * cleared on destroy, and it decides whether selecting the page reloads or only redraws.
 */
package com.jalvirex.caipiao.ui;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalvirex.caipiao.R;
import com.jalvirex.caipiao.adapter.MyPresentAdapter;
import com.jalvirex.caipiao.commons.log.Logger;
import com.jalvirex.caipiao.commons.util.CommonUtils;
import com.jalvirex.caipiao.commons.view.MyNoneDataView;
import com.jalvirex.caipiao.core.AppState;
import com.jalvirex.caipiao.module.OrderQueryState;
import com.jalvirex.caipiao.operation.OperationDataManager;
import com.jalvirex.caipiao.response.MyPresentResponse;
import com.jalvirex.caipiao.task.MyPresentTask;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的积分
 */
public class MyPresentActivity extends BasicActivity {
    private PullToRefreshListView listView;
    private MyNoneDataView noneDataView;
    private MyPresentAdapter presentAdapter;
    private ViewPager viewPager;
    private List<View> pageViews;
    private View pageView;

    /**
     * Holds the query direction and the presents on screen; its presents list is reassigned from
     * the shared store by refreshList.
     */
    private OrderQueryState pageState = new OrderQueryState(null, null);
    /**
     * currentPage only sets the first pager position; selectedPage tracks the page chosen and is
     * passed to refreshList.
     */
    private int currentPage = 0, selectedPage = 0;
    /**
     * Starts true so scrolling cannot start a page load until a load succeeds or showLoadingView
     * clears it.
     */
    private boolean loading = true;

    public class PageChangeListener implements ViewPager.OnPageChangeListener {
        public void onPageScrollStateChanged(int arg0) {
        }

        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        /**
         * Page 0 is the only page. If no load has succeeded since the flag was last cleared, it
         * loads from the start; otherwise it just rebinds the adapter to the stored presents.
         */
        public void onPageSelected(int arg0) {
            selectedPage = viewPager.getCurrentItem();
            switch (selectedPage) {
                case 0:
                    if (!AppState.presentsLoaded) {
                        loadPresents(pageState, true, listView, "0");
                    } else {
                        refreshList(selectedPage);
                    }

                    break;
            }
        }
    }

    /**
     * Serves a fixed list of prebuilt views, one per position; the view itself is the page key, so
     * isViewFromObject compares by identity.
     */
    public class PresentPagerAdapter extends PagerAdapter {
        private List<View> views;

        public PresentPagerAdapter(List<View> views) {
            this.views = views;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(views.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(views.get(position), 0);
            return views.get(position);
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    }

    @Override
    public void setupViews(Bundle savedInstanceState) {
        final String title = getIntent().getStringExtra("title");
        // Only a non-null, non-empty title reaches the helper, which is given the span from index
        // 2 to the title's length.
        if (title != null && !"".equals(title)) {
            CommonUtils.setColoredText(titleView, getResources().getColor(R.color.color_ff9933), title, 2, title.length(), 0);
        }

        this.setRightVisibility(View.GONE);

        viewPager.setCurrentItem(currentPage);

        presentAdapter = new MyPresentAdapter(this);
        listView.setAdapter(presentAdapter);
        // The first load uses id "0", the same start marker as pull-down refresh, with refresh set
        // to true.
        loadPresents(pageState, true, listView, "0");
    }

    @Override
    public View createContentView() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.my_present, null);
        initViews(contentView);
        return contentView;
    }

    private void initViews(View contentView) {
        viewPager = (ViewPager) contentView.findViewById(R.id.vPager);
        pageViews = new ArrayList<View>();
        pageView = getLayoutInflater().inflate(R.layout.diff_view1, null);

        listView = (PullToRefreshListView) pageView.findViewById(R.id.mylottery_userinfo_order_list1);
        noneDataView = (MyNoneDataView) pageView.findViewById(R.id.none_view);

        // The listeners share pageState with every load and are set before the page is added to
        // the pager.
        setupRefresh(listView, pageState);

        pageViews.add(pageView);
        viewPager.setAdapter(new PresentPagerAdapter(pageViews));
        viewPager.setCurrentItem(selectedPage);
        viewPager.addOnPageChangeListener(new PageChangeListener());
    }

    private void setupRefresh(final PullToRefreshListView list, final OrderQueryState state) {
        // Only pulling from the top is enabled; further pages are requested by the scroll listener
        // below, not by the empty pull-up callback.
        list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Down marks a refresh, so on success the stored presents are cleared before the
                // new data is added.
                state.direction = OrderQueryState.SortDirection.DirectionDown;
                loadPresents(state, false, list, "0");
            }

            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            }

        });

        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Counts items from the last visible one to the end. Example: 20 items, last
                // visible position 18 and 5 visible gives 2, which is under 5, so the next page is
                // requested.
                int count = totalItemCount - view.getLastVisiblePosition();
                if (count < visibleItemCount && !loading) {
                    // Set before the request so later scroll events are ignored until a load
                    // result or showLoadingView clears it.
                    loading = true;
                    state.direction = OrderQueryState.SortDirection.DirectionUp;

                    // The id of the last present shown is the cursor for the next page; with an
                    // empty list no request is sent and loading stays true.
                    if (pageState.presents.size() != 0) {
                        loadPresents(state, false, list, pageState.presents.get(pageState.presents.size() - 1).id);
                    }
                }
            }
        });
    }

    @Override
    protected void onButtonClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    @Override
    protected void onRightImageClick(View v) {
        openWebView(this, "积分专区", "http://app.example/v1.0/help/help?type=score");
    }

    public void loadPresents(final OrderQueryState state, boolean refresh, final PullToRefreshListView list, String id) {
        new MyPresentTask(this, refresh, id) {
            @Override
            protected void onSuccess(MyPresentResponse t) {
                // A missing response, a nonzero code or empty data ends the refresh without
                // touching the stored list. The empty view appears only when nothing is stored
                // yet, and its message is null when the response itself is null.
                if (t == null || t.code != 0 || t.data.size() == 0) {
                    list.onRefreshComplete();
                    if (OperationDataManager.getInstance().getPresents().size() == 0) {
                        listView.setEmptyView(noneDataView);
                        noneDataView.showMessage(t != null ? t.message : null);
                    }
                    return;
                }

                // Clearing the flag here turns scroll paging back on only after a good result.
                loading = false;

                list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

                // Up results are appended to what is stored; Down results replace it.
                if (state.direction == OrderQueryState.SortDirection.DirectionDown) {
                    OperationDataManager.getInstance().getPresents().clear();
                }

                // Only the first element of data is handed to the store.
                OperationDataManager.getInstance().addPresents(t.data.get(0));
                refreshList(selectedPage);
                markLoaded();

                list.onRefreshComplete();
            }

            @Override
            protected void showLoadingView() {
                // Also turns paging back on and posts message 0, which onMessage handles by ending
                // the refresh animation.
                loading = false;
                messageHandler.sendEmptyMessage(0);
            }
        }.executeTask(true);
    }

    private void refreshList(int page) {
        // Rebinds pageState and the adapter to the store's current presents and redraws.
        pageState.presents = OperationDataManager.getInstance().getPresents();
        presentAdapter.setPresents(pageState.presents);
        presentAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.log("MyLotteryActivity...onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.log("MyLotteryActivity...onPause");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.log("MyLotteryActivity...onStop");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets the loaded flag and clears the shared order lists and the adapter, so the next
        // visit starts with a fresh load.
        clearLoaded();
        OperationDataManager.getInstance().clearOrderLists();
        if (presentAdapter != null) {
            presentAdapter.clearPresents();
        }
    }

    @Override
    protected void onMessage(Message msg) {
        super.onMessage(msg);
        switch (msg.what) {
            case 0:
                // Message 0 comes from showLoadingView.
                listView.onRefreshComplete();
                break;
            default:
                break;
        }
    }

    private void markLoaded() {
        AppState.presentsLoaded = true;
    }

    private void clearLoaded() {
        AppState.presentsLoaded = false;
    }
}
