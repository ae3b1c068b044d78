/*
 * Shows match schedules one day per page in a swipeable pager of 365 pages, with a title that
 * tracks the viewed date and a right-side drawer for filtering leagues. The global
 * XSHApplication.scheduleType decides which child fragment fills each page and which receiver gets
 * broadcasts. applyScheduleType reads it and then rebuilds the tabs and reattaches the adapter.
 * The viewed date is currentDate plus dayOffset: swipes change dayOffset in PageChangeListener,
 * and the title-bar arrows change it first and set skipPageEvent so the page change that follows
 * is not counted twice. Filter changes and refresh requests leave this fragment only as
 * broadcasts.
 */
package com.jalvirex.caipiao.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvirex.caipiao.R;
import com.jalvirex.caipiao.adapter.FilterAdapter;
import com.jalvirex.caipiao.commons.util.ShaiStore;
import com.jalvirex.caipiao.commons.util.TabStateStore;
import com.jalvirex.caipiao.commons.util.TimeFormatter;
import com.jalvirex.caipiao.commons.dialog.PlayTypeDialog;
import com.jalvirex.caipiao.commons.dialog.XSHProgressDialog;
import com.jalvirex.caipiao.commons.dialog.LotteryOptionsDialog;
import com.jalvirex.caipiao.commons.dialog.PromptDialog;
import com.jalvirex.caipiao.commons.view.HomeScheduleBasketballFragment;
import com.jalvirex.caipiao.commons.view.HomeScheduleFragment;
import com.jalvirex.caipiao.commons.log.Logger;
import com.jalvirex.caipiao.core.UserSession;
import com.jalvirex.caipiao.core.XSHApplication;
import com.jalvirex.caipiao.operation.OperationDataManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DaySchedulePagerFragment extends Fragment implements  FilterAdapter.SelectionListener {

    private MainFragmentActivity activity = null;
    private View rootView;

    private ViewPager viewPager;
    /**
     * Page the pager was on before the latest selection; onPageSelected compares it with the new
     * current item to tell a forward swipe from a backward one.
     */
    private int pageIndex = 0;
    /**
     * Days between currentDate and the shown date; it starts at 0 when the pager starts on page
     * 335, so page 334 means -1 and page 336 means +1.
     */
    private int dayOffset = 0;
    /**
     * Page count; getCount returns tabs.size(), which rebuildTabs fills with this many entries,
     * giving valid indices 0 to 364.
     */
    private final int totalDays = 365;
    private final int monthLength = 30;


    private String dateText;
    private Date currentDate;
    public TextView titleText;

    private LinearLayout rightButton;
    private LinearLayout leftButton;
    private LinearLayout parentRightButton;
    private LinearLayout leftLayout;
    private TextView leftTitle;

    // 侧滑菜单
    private DrawerLayout drawerLayout;
    private LinearLayout drawerView;
    private TextView shaiButton;
    private TextView drawerShaiButton;
    private TextView allButton;
    private ListView drawerList;

    private FilterAdapter drawerAdapter;
    private DayPagerAdapter pagerAdapter;

    XSHProgressDialog progressDialog = null;

    /**
     * Shared by reference with the DayPagerAdapter, so clearing it here (in rebuildTabs or
     * onDestroyView) also empties the adapter's list.
     */
    private ArrayList<TabEntry> tabs = new ArrayList<TabEntry>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (MainFragmentActivity)getActivity();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = LayoutInflater.from(activity).inflate(R.layout.home_schedule_v, null, false);
        rightButton = (LinearLayout)rootView.findViewById(R.id.titile_right_button);
        leftButton = (LinearLayout)rootView.findViewById(R.id.titile_left_button);
        parentRightButton = (LinearLayout)rootView.findViewById(R.id.titile_prent_right_button);
        leftLayout = (LinearLayout) rootView.findViewById(R.id.title_left_layout1);
        leftTitle = (TextView)rootView.findViewById(R.id.title_left_text1);
        viewPager = (ViewPager)rootView.findViewById(R.id.vPager);
        titleText = (TextView)rootView.findViewById(R.id.title_content);

        initDrawer();

        rightButton.setOnClickListener(clickListener);
        leftButton.setOnClickListener(clickListener);
        parentRightButton.setOnClickListener(clickListener);
        leftLayout.setOnClickListener(clickListener);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ShaiStore.clearShaiList();

        // On re-creation the saved base date and play type come back, but dayOffset keeps its
        // initial 0 and the pager is reset to page 335, so the title shows the saved base date.
        if (savedInstanceState != null) {
            currentDate = new Date(savedInstanceState.getLong("todayTime"));
            dateText = TimeFormatter.formatDate(currentDate);
            titleText.setText(TimeFormatter.toTitle(dateText));
            // 恢复玩法类型
            // 从备份的 Bundle 中读出 scheduleType ，赋值给全局玩法
            // 这样 rebuildTabs() 就能知道用户刚才是在哪个玩法，不会重置到默认的混合界面
            XSHApplication.scheduleType = savedInstanceState.getInt("scheduleType");
        } else {
            currentDate = Calendar.getInstance().getTime();
            dateText = TimeFormatter.formatDate(currentDate);
            titleText.setText(TimeFormatter.toTitle(dateText));
        }

        // Must run after onCreateView, because it changes the visibility of the filter button
        // found in initDrawer and fills the pager bound there.
        applyScheduleType(true);

        // The prompt is only shown while UserSession reports it has not been shown yet.
        PromptDialog dlg = new PromptDialog(activity,2);
        if(UserSession.isSchedulePromptShown() == false)
            dlg.show();
    }




    // 保存基准日期和玩法类型，重建时恢复
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // 备份当前玩法，以切换玩法，刷新时，要记住页面切换的类型
        outState.putInt("scheduleType", XSHApplication.scheduleType);
        // Only the base date is stored; on restore the title is rebuilt from it by formatDate and
        // toTitle.
        outState.putLong("todayTime", currentDate.getTime());
        super.onSaveInstanceState(outState);
    }


    // 根据当前全局玩法(scheduleType)，重新构建对应的页面页签组
    private void rebuildTabs() {
        // When an adapter is already attached, every child fragment is removed in one transaction,
        // so stale day pages are not reused when the play type changes.
        if (viewPager.getAdapter() != null) {
            FragmentManager fManager = getChildFragmentManager();
            FragmentTransaction ft = fManager.beginTransaction();
            List<Fragment> fragmentList = fManager.getFragments();
            if (fragmentList != null && fragmentList.size() > 0) {
                for(int i=0; i<fragmentList.size(); i++) {
                    ft.remove(fragmentList.get(i));
                }
            }
            ft.commit();
        }
        tabs.clear();
        // One new fragment is created per day for the selected play type; types 1 and 2 both use
        // HomeScheduleFragment and differ only in the tab title prefix. No branch handles other
        // values.
        for (int i1 = 0; i1 < totalDays; i1++) {
            // 检测当前全局玩法是什么
            if (XSHApplication.scheduleType == 1) {
                tabs.add(createTab("tabjc" + i1, new HomeScheduleFragment()));
            } else if (XSHApplication.scheduleType == 2) {
                tabs.add(createTab("tabbd" + i1, new HomeScheduleFragment()));
            } else if (XSHApplication.scheduleType == 3) {
                tabs.add(createTab("tabbasket" + i1, new HomeScheduleBasketballFragment()));
            }
        }
        // 用重建好的页签创建新的 Fragment 适配器
        pagerAdapter = new DayPagerAdapter(getChildFragmentManager(), tabs);
    }

    /**
     * Pairs a title with the fragment for one day's page; the title is never shown, because
     * getPageTitle returns null.
     */
    private TabEntry createTab(String title, Fragment fragment) {
        TabEntry tab = new TabEntry();
        tab.title = title;
        tab.fragment = fragment;
        return tab;
    }

    private void setupPager( View view) {
        // 配置左右滑动引擎的预加载数目：保留左右各 1 个页面方便拉起
        viewPager.setOffscreenPageLimit(1);
        // 注入刚才构建完成且最新的桥梁适配器
        viewPager.setAdapter(pagerAdapter);
        // 滑动起点设为第 335 页，对应当天
        pageIndex = 335;
        // 335 is totalDays minus monthLength: 335 earlier days lie before today and 29 later ones
        // after it (pages 336 to 364).
        viewPager.setCurrentItem(335);
        viewPager.addOnPageChangeListener(new DaySchedulePagerFragment.PageChangeListener());
    }

    // 按天分页的 Fragment 适配器
    private class DayPagerAdapter extends FragmentPagerAdapter {
        private ArrayList<TabEntry> tabList;
        /**
         * When above zero, the next getItemPosition calls report POSITION_NONE, which makes the
         * ViewPager drop and rebuild those pages.
         */
        private int pendingResetCount = 0;

        private DayPagerAdapter(FragmentManager fm, ArrayList<DaySchedulePagerFragment.TabEntry> tabList) {
            super(fm);
            this.tabList = tabList;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return super.instantiateItem(container, position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }

        @Override
        public Fragment getItem(int position) {

            // The modulo uses the outer tabs list, which is the same list as tabList; with 365
            // tabs a position such as 340 maps to itself.
            return tabList.get(position % tabs.size()).fragment;
        }

        @Override
        public int getCount() {
            return tabList.size();
        }

        @Override
        public void notifyDataSetChanged() {
            // 强行设置当前页面 tab 刷新数目为总页面数
            pendingResetCount = getCount();
            // The count is set before calling the superclass, because ViewPager asks
            // getItemPosition for each page during this call. With 365 tabs, up to 365 answers are
            // forced to POSITION_NONE.
            super.notifyDataSetChanged();
        }

        @Override
        public int getItemPosition(Object object) {
            int itemPosition ;
            // 如果延期刷新计数器有数，检查数据替换
            if (pendingResetCount > 0) {
                // Each call uses up one forced refresh; once the counter hits zero, the default
                // position result applies again.
                pendingResetCount--;
                itemPosition = POSITION_NONE; // 对应 -2，表示该条目已未被视图定位，请重绘
            } else {
                itemPosition = super.getItemPosition(object);
            }
            return itemPosition;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return null;
        }

    }


    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {


        }

        @Override
        public void onPageSelected(int position) {
            ShaiStore.clearShaiList();
            // An arrow click already changed dayOffset and the title, so this selection only
            // clears the flag. Without it a click would move the date by two days.
            if (skipPageEvent) {
                skipPageEvent = false;
            } else {
                // Example: pageIndex 335 and a swipe to 334 gives dayOffset -1, so the title shows
                // the day before currentDate.
                if (pageIndex > viewPager.getCurrentItem()) {
                    dayOffset--;
                    updateDate();
                } else if (pageIndex < viewPager.getCurrentItem()) {
                    dayOffset++;
                    updateDate();
                }
            }
            // Recorded in every case, so both swipes and arrow clicks leave pageIndex equal to the
            // visible page.
            pageIndex = viewPager.getCurrentItem();
        }
    }
    /**
     * Set by the title arrow handlers just before setCurrentItem, and cleared by the next
     * onPageSelected.
     */
    private boolean skipPageEvent = false;

    // 页签：名称与对应的 Fragment
    private class TabEntry implements Serializable {
        private static final long serialVersionUID = -5411699789349419853L;

        private String title;
        private Fragment fragment;

    }


    // 内部推算方法：日期被翻动处的更新组装计算
    private void updateDate() {
        // The shown date is always derived from the unchanged base date plus the offset, so
        // repeated moves do not build on a changed base.
        dateText = TimeFormatter.formatDate(TimeFormatter.addDays(dayOffset, currentDate));
        // 刷新标题日期
        titleText.setText(TimeFormatter.toTitle(dateText));
    }


    private void applyScheduleType(boolean bRecalcLeftTime) {
        System.out.println("-------XSHApplication.scheduleType-------" + XSHApplication.scheduleType);
        // The left title names the play type: 1 mixed, 2 single, 3 basketball, and any other value
        // falls back to mixed. The filter button is hidden only for basketball.
        leftLayout.setVisibility(View.VISIBLE);
        if (XSHApplication.scheduleType == 1)	{
            leftTitle.setText(getResources().getString(R.string.hun_he));
            shaiButton.setVisibility(View.VISIBLE);

        } else if (XSHApplication.scheduleType == 2) {
            leftTitle.setText(getResources().getString(R.string.bei_dan));
            shaiButton.setVisibility(View.VISIBLE);
        } else if (XSHApplication.scheduleType == 3) {
            leftTitle.setText(getResources().getString(R.string.basketball));
            shaiButton.setVisibility(View.GONE);
        } else {

            leftTitle.setText(getResources().getString(R.string.hun_he));
            shaiButton.setVisibility(View.VISIBLE);

        }
        // The tabs must be rebuilt before setupPager, which attaches pagerAdapter and moves to
        // page 335.
        rebuildTabs();
        setupPager(rootView);
    }

    private void initDrawer() {
        drawerLayout = (DrawerLayout) rootView.findViewById(R.id.drawer_layout);
        drawerView = (LinearLayout) rootView.findViewById(R.id.drawer_view);
        shaiButton = (TextView) rootView.findViewById(R.id.shai);
        drawerShaiButton = (TextView) rootView.findViewById(R.id.drawLayout_shai);
        allButton = (TextView) rootView.findViewById(R.id.all);
        drawerList = (ListView)rootView.findViewById(R.id.left_drawer);
        // The filter button starts hidden; applyScheduleType or showLeagueFilter makes it visible.
        shaiButton.setVisibility(View.GONE);
        drawerAdapter = new FilterAdapter(activity);
        drawerAdapter.setListener(this);
        drawerList.setAdapter(drawerAdapter);

        allButton.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View arg0) {
                drawerAdapter.toggleAll();
            }
        });

        drawerView.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View arg0) {
                drawerLayout.closeDrawer(Gravity.END);
            }
        });

        drawerLayout.setScrimColor(getResources().getColor(R.color.transparent));
        // Locked closed so the user cannot swipe the drawer open; it opens only through openDrawer
        // when the filter button is clicked.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.RIGHT);
        drawerLayout.closeDrawer(Gravity.END);
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener(){

            @Override
            public void onDrawerStateChanged(int arg0) {
            }

            @SuppressLint("NewApi")
            @Override
            public void onDrawerSlide(View arg0, float arg1) {
                // The slide offset runs from 0 when closed to 1 when open. Below 0.08 the filter
                // button is fully opaque, past it the button is hidden, and the in-drawer button
                // stays at alpha 0 in both cases.
                if(arg1 < 0.08) {
                    shaiButton.setAlpha(1.0f);
                    drawerShaiButton.setAlpha(0.0f);
                } else {
                    shaiButton.setAlpha(0.0f);
                    drawerShaiButton.setAlpha(0.0f);
                }
            }

            @Override
            public void onDrawerOpened(View arg0) {

            }

            @Override
            public void onDrawerClosed(View arg0) {

            }
        });

        shaiButton.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View arg0) {
                drawerLayout.openDrawer(Gravity.END);
            }

        });

        drawerShaiButton.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View arg0) {
                drawerLayout.closeDrawer(Gravity.END);
            }

        });
    }

    @Override
    public void onSelectionChanged(List<String> selectedLeagues, List<String> all) {
        // When every league is selected the button offers to deselect all (for example 5 of 5),
        // otherwise it offers to select all (for example 3 of 5).
        if (selectedLeagues.size() == all.size()) {
            allButton.setText("全不选");
        } else {
            allButton.setText("全  选");
        }
    }

    @Override
    public void onSelectionSaved() {
        Intent intent = null;
        // Football types 1 and 2 share one receiver action and basketball uses another; for any
        // other type nothing is sent.
        if (XSHApplication.scheduleType == 1 || XSHApplication.scheduleType == 2) {
            intent = new Intent("com.jalvirex.caipiao.RECEIVER");
        } else if (XSHApplication.scheduleType == 3) {
            intent = new Intent("com.jalvirex.caipiao.BaskRECEIVER");
        }
        if (intent != null) {
            intent .putExtra("change", true);
            activity.sendBroadcast(intent);
        }
    }

    public void showLeagueFilter() {
        if (drawerAdapter == null) {
            drawerAdapter = new FilterAdapter(activity);
        }
        drawerAdapter.setListener(this);
        drawerList.setAdapter(drawerAdapter);
        // Reloads the drawer with the leagues from the schedules for the activity's current result
        // keyword, and attaches the adapter again in case none was set.
        drawerAdapter.setSoccerLeagues(OperationDataManager.getInstance().getSchedulesByDate(activity.getResultKeyword()), true);
        drawerAdapter.notifyDataSetChanged();
        shaiButton.setVisibility(View.VISIBLE);
    }

    public void showBasketLeagueFilter() {
        if (drawerAdapter == null) {
            drawerAdapter = new FilterAdapter(activity);
        }
        drawerAdapter.setListener(this);
        drawerList.setAdapter(drawerAdapter);
        drawerAdapter.setBasketballLeagues(OperationDataManager.getInstance().getBasketballMatchesByDate(activity.getResultKeyword()), true);
        drawerAdapter.notifyDataSetChanged();
        // Basketball keeps the filter button hidden, matching applyScheduleType for type 3.
        shaiButton.setVisibility(View.GONE);
    }


    public void setTitle(String title) {
        if (titleText != null) {
            titleText.setText(title);
        }
    }

    public String getDateText() {
        // Falls back to today if called before onActivityCreated has set the date.
        if (dateText == null) {
            currentDate = Calendar.getInstance().getTime();
            dateText = TimeFormatter.formatDate(currentDate);
        }
        return dateText;
    }

    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View arg0) {
            switch(arg0.getId()) {
                case R.id.titile_right_button:
                    // The bound 364 is the last page index, so the forward arrow stops at the
                    // final page.
                    if(pageIndex < 364) {
                        ShaiStore.clearShaiList();
                        dayOffset++;
                        updateDate();
                        // The flag is set after the title is updated and before the page moves,
                        // because setCurrentItem calls onPageSelected, which must skip the offset
                        // change.
                        skipPageEvent = true;
                        viewPager.setCurrentItem(pageIndex + 1);
                    }
                    break;
                case R.id.titile_left_button:
                    if(pageIndex > 0) {
                        ShaiStore.clearShaiList();
                        dayOffset--;
                        updateDate();
                        skipPageEvent = true;
                        viewPager.setCurrentItem(pageIndex - 1);
                    }
                    break;
                case R.id.titile_prent_right_button:

                    LotteryOptionsDialog dlg = new LotteryOptionsDialog(activity, 2, new LotteryOptionsDialog.OnOptionSelectedListener() {
                        @Override
                        public void onOptionSelected(int id) {
                            // Option 11 sends a "change" broadcast to both the football and the
                            // basketball receivers, whatever the current play type.
                            if (id == 11) {
                                Intent intent = new Intent("com.jalvirex.caipiao.RECEIVER");
                                intent.putExtra("change", true);
                                activity.sendBroadcast(intent);

                                Intent bintent = new Intent("com.jalvirex.caipiao.BaskRECEIVER");
                                bintent.putExtra("change", true);
                                activity.sendBroadcast(bintent);
                            }
                        }
                    });
                    dlg.show();

                    break;
                case R.id.title_left_layout1:
                    PlayTypeDialog dlgPlay = new PlayTypeDialog(activity, new PlayTypeDialog.SelectListener() {
                        @Override
                        public void onSelected() {
                            // After a new play type is chosen, the activity resets its fragment at
                            // index 1 instead of this fragment rebuilding its own tabs.
                            activity.resetFragment(1);
                        }
                    });
                    dlgPlay.show();
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public void onHiddenChanged(boolean hidden) {
        // A refresh is sent only when the fragment becomes visible and TabStateStore reports that
        // index 1 needs one.
        if(!hidden && TabStateStore.needsRefresh(1)) {
            sendRefreshBroadcast();
        }
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onResume() {
        Logger.log("MainFragmentTwo...onResume");
        // If the stopped page is 1, a needed refresh is sent. Otherwise it is sent only when the
        // activity's current tab is 1, differs from the stopped page, and needs a refresh.
        if(TabStateStore.getStoppedPage() == 1) {
            if(TabStateStore.needsRefresh(1)) {
                sendRefreshBroadcast();
            }
        } else {
            if(activity.currentTab == 1 && TabStateStore.getStoppedPage() != activity.currentTab && TabStateStore.needsRefresh(1)) {
                sendRefreshBroadcast();
            }
        }
        super.onResume();
    }


    private void sendRefreshBroadcast() {
        System.out.println("------refresh-------");
        Intent intent = null;
        if (XSHApplication.scheduleType == 1 || XSHApplication.scheduleType == 2) {
            intent = new Intent("com.jalvirex.caipiao.RECEIVER");
        } else if (XSHApplication.scheduleType == 3) {
            intent = new Intent("com.jalvirex.caipiao.BaskRECEIVER");
        }
        if (intent != null) {
            // Carries "isrefresh", while filter saves carry "change"; the receiver action follows
            // the same play-type rule as onSelectionSaved.
            intent .putExtra("isrefresh", true);
            activity.sendBroadcast(intent);
        }
    }


    @SuppressLint("HandlerLeak")
    private final Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

            }
            super.handleMessage(msg);
        }
    };
    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the shared filter list and the tab list, which also empties the adapter's list,
        // since both use the same reference.
        ShaiStore.clearShaiList();
        if (tabs != null) {
            tabs.clear();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * Returns whether the drawer was open just before this call and always asks it to close; it
     * returns false before the views are bound.
     */
    public boolean closeDrawerIfOpen() {
        boolean open = false;
        if (drawerLayout != null && drawerView != null) {
            open = drawerLayout.isDrawerOpen(drawerView);
            drawerLayout.closeDrawer(Gravity.END);
        }
        return open;
    }
}
