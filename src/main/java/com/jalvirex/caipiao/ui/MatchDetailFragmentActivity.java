/*
 * Shows one match's detail screen: a header with score, live state, kick-off time, team names,
 * flags and lottery numbers, plus up to five tabs of fragments in a ViewPager. createContentView
 * reads the match id from the intent, builds the views and registers a broadcast receiver.
 * setupViews posts message 9, which runs loadMatchDetail. A successful load stores the response in
 * detail and posts message 1, which rebuilds the tabs and pager through applyDetail, or message 2,
 * which only redraws the header through showMatch. While the match state is "5" or "6", a
 * one-second timer posts message 11 to refreshHandler to update the elapsed time. Broadcasts can
 * patch the header or ask the odds or analysis fragment to refresh, and the odds overlay is filled
 * by OddDetailTask and message 111.
 */
package com.jalvirex.caipiao.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.jalvirex.caipiao.R;
import com.jalvirex.caipiao.commons.dialog.XSHProgressDialog;
import com.jalvirex.caipiao.commons.util.LiveMatchUtil;
import com.jalvirex.caipiao.commons.util.TabStateStore;
import com.jalvirex.caipiao.commons.util.TimeFormatter;
import com.jalvirex.caipiao.commons.view.MatchAnalysisFragment;
import com.jalvirex.caipiao.commons.view.MatchDetailDataFragment;
import com.jalvirex.caipiao.commons.view.MatchDetailFragment2;
import com.jalvirex.caipiao.commons.view.MatchNewsFragment;
import com.jalvirex.caipiao.commons.view.MatchOddFragment;
import com.jalvirex.caipiao.commons.view.OddDetailView;
import com.jalvirex.caipiao.operation.OperationDataManager;
import com.jalvirex.caipiao.response.MatchDetailResponse;
import com.jalvirex.caipiao.response.MatchOddResponse;
import com.jalvirex.caipiao.response.OddDetailResponse;
import com.jalvirex.caipiao.response.ScheduleResponse;
import com.jalvirex.caipiao.task.MatchDetailTask;
import com.jalvirex.caipiao.task.OddDetailTask;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Implements OddActionListener because showOddDetail passes this activity to the overlay, which
 * then calls onCompanyClicked and onOddSelected.
 */
public class MatchDetailFragmentActivity extends BasicActivity implements OddDetailView.OddActionListener {

    /**
     * Created and registered in createContentView and unregistered in onDestroy, so each
     * registration has exactly one matching unregistration.
     */
    private AddAnalysisReceiver receiver;
    private IntentFilter filter;

    private ViewPager viewPager;

    static public boolean detailShowing = false;

    /**
     * Pairs one fragment with its tab kind; buildTabs makes one per recognised entry of
     * detail.tabs.
     */
    public class TabItem implements Serializable {

        private static final long serialVersionUID = -5411699789349419853L;
        public TabType type;
        public Fragment fragment;
    }

    /**
     * buildTabs maps the server's tab strings to these values: "news" to InformationMenu,
     * "situation" to SquadMenu, "data" to DataMenu, "analyse" to AnalysisMenu and "odds" to
     * OddMenu.
     */
    public enum TabType {
        // 资讯 军团 数据 分析 赔率
        InformationMenu, SquadMenu, DataMenu, AnalysisMenu, OddMenu
    }

    private View rootView; // 根布局
    private View titleBar;
    private LinearLayout titleLayout;
    private Button leftButton;
    /**
     * The numbered class views line up by position with tab indices 0 to 4, so classLabel1 and
     * classIcon1 belong to tab 0.
     */
    private TextView scoreView, stateView, timeView, homeNameView, visitNameView, classLabel1, classLabel2, classLabel3, classLabel4, classLabel5;
    private TextView jcNoView, bdNoView, noWeatherView;
    private ImageView homeFlagView, visitFlagView, classIcon1, classIcon2, classIcon3, classIcon4, classIcon5;

    private LinearLayout classLayout1, classLayout2, classLayout3, classLayout4, classLayout5;

    private TabPagerAdapter pagerAdapter;

    private OddDetailView oddDetailView;

    /**
     * Uses the same placeholder drawable while loading, on failure and for an empty URI, with
     * memory and disk caching, for both team flags.
     */
    private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.team_icon2)
            .showImageForEmptyUri(R.drawable.team_icon2).showImageOnFail(R.drawable.team_icon2)
            .showImageOnLoading(R.drawable.team_icon2).cacheInMemory(true).cacheOnDisk(true)
            .build();

    private ImageLoader imageLoader;

    /**
     * The match last drawn by showMatch; the message 11 tick reads its state and start_time, and
     * ticks only run after showMatch has set this field.
     */
    private MatchDetailResponse.Match match;
    /**
     * Server-side mid from the last successful load; it is saved and restored with the instance
     * state and returned by getRequestId.
     */
    private String requestId;

    /**
     * Latest server response, null until the first load succeeds or a saved one is restored; the
     * tab and header methods read it without a null check.
     */
    private MatchDetailResponse.Detail detail;

    /**
     * These flags all start true and are public so other code can change them; refreshCurrentTab
     * closes the loading dialog when all are true or when the current tab's flag is true.
     */
    public boolean newsLoaded = true;
    public boolean dataLoaded = true;
    public boolean analyseLoaded = true;
    public boolean oddsLoaded = true;
    public boolean situationLoaded = true;
    /**
     * Forces the first successful load to post message 1 and build the tabs, whatever isSameTabs
     * would say.
     */
    public boolean firstLoad = true;

    /**
     * Handles only the timer tick (11). State "5" formats the elapsed time with false and state
     * "6" with true; other states leave stateView alone. The handler also runs timerTask and the
     * tab-click page switch.
     */
    @SuppressLint("HandlerLeak")
    private final Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 11: // 计时器tick
                    if ("5".equals(match.state)) {
                        if (timerRunning) {
                            stateView.setText(TimeFormatter.formatPlayingTime(match.start_time, false));
                        }
                        break;
                    } else if ("6".equals(match.state)) {
                        if (timerRunning)
                            stateView.setText(TimeFormatter.formatPlayingTime(match.start_time, true));
                        break;
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Set in showMatch when the state is "5" or "6" and cleared in onStop and onDestroy; once it
     * is false, timerTask stops posting itself again.
     */
    public boolean timerRunning = false;
    /**
     * Each run posts itself again 1000 ms later and then sends tick 11, so ticks arrive about once
     * a second until timerRunning goes false.
     */
    private final Runnable timerTask = new Runnable() {

        @Override
        public void run() {
            if (timerRunning) {
                refreshHandler.postDelayed(this, 1000);
                Message m = new Message();
                m.what = 11;
                refreshHandler.sendMessage(m);
            }
        }
    };

    /**
     * Rebuilt in buildTabs; the same list object is handed to TabPagerAdapter, so the adapter
     * reads whatever it holds.
     */
    private ArrayList<TabItem> tabItems = new ArrayList<TabItem>();
    /**
     * Copy of the tab list last applied by applyDetail; isSameTabs compares each new response
     * against it.
     */
    private ArrayList<MatchDetailResponse.Tabs> tabs = new ArrayList<MatchDetailResponse.Tabs>();

    /**
     * Created in setupViews, shown on the first load and on refresh in onResume, and set to null
     * in onDestroy, which is why dismissLoading3 checks for null.
     */
    XSHProgressDialog loadingDialog3 = null;
    /**
     * Lets message 9 show the dialog only the first time it is handled; later reloads through
     * message 9 don't show it.
     */
    private boolean loadingShown = true;

    /**
     * Only the left title button is handled, and it closes the screen.
     */
    View.OnClickListener titleClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.titile_left_button:
                    finish();
                    break;
            }
        }
    };

    /**
     * From the "mid" extra (idType 1) or else the "event_id" extra (idType 2); if both are null or
     * empty it stays null and message 9 loads nothing.
     */
    private String matchId;
    private int idType;
    /**
     * The "ref" value of the last type 3 broadcast, passed to the odds fragment as arg1 of its
     * message 3.
     */
    private int refValue;


    /**
     * Message codes: 1 applies a full detail, 2 redraws the header, 4 forwards refValue to the
     * odds fragment, 9 loads the detail, 10 refreshes the analysis fragment and 111 refreshes the
     * odds overlay list.
     */
    @Override
    protected void onMessage(Message msg) {
        super.onMessage(msg);
        switch (msg.what) {

            case 1:
                applyDetail();
                break;
            case 2:
                showMatch(detail.match);
                break;
            case 4:
                // oddTabIndex is set in buildTabs from the odds tab's position and stays 0 if no
                // odds tab was built.
                Message m = MatchOddFragment.getInstance(oddTabIndex).createHandler().obtainMessage();
                m.what = 3;
                m.arg1 = refValue;

                MatchOddFragment.getInstance(oddTabIndex).createHandler().sendMessage(m);
                break;
            // Posted from setupViews, onResume and refresh broadcasts.
            case 9:
                if (matchId != null) {
                    if (loadingShown) {
                        loadingDialog3.show();
                        loadingShown = false;
                    }
                    loadMatchDetail(false, matchId);
                }

                break;
            case 10:
                if (matchId != null) {
                    // Sends message 3 to the analysis fragment at analyseTabIndex, but only once a
                    // match id is known.
                    Message m1 = MatchAnalysisFragment.getInstance(analyseTabIndex).getHandler().obtainMessage();
                    m1.what = 3;
                    MatchAnalysisFragment.getInstance(analyseTabIndex).getHandler().sendMessage(m1);
                }
                break;
            case 111:
                // Posted by loadOddDetail after it stores the new odds in OperationDataManager, so
                // the overlay reads data that is already in place.
                oddDetailView.updateSecondList();
                break;
            default:
                break;
        }
    }

    @Override
    public void setupViews(Bundle savedInstanceState) {

        loadingDialog3 = XSHProgressDialog.show(this, null, "正在加载，请稍等", false, true);
        // Returning false leaves every key event, including back, to the dialog's default
        // handling.
        loadingDialog3.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return false;
            }
        });
        if (null != savedInstanceState) {
            requestId = savedInstanceState.getString("request_id");
            detail = (MatchDetailResponse.Detail) savedInstanceState.getSerializable("detail");
        }
        // Starts the first load through the message queue 5 ms later rather than inline.
        messageHandler.sendEmptyMessageDelayed(9, 5);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("request_id", requestId);
        outState.putSerializable("detail", detail);
        super.onSaveInstanceState(outState);
    }

    @Override
    public View createContentView() {
        String mid = getIntent().getStringExtra("mid");
        String event_id = getIntent().getStringExtra("event_id");
        System.out.println("-------mid-------" + mid);
        System.out.println("-------event_id-------" + event_id);
        // Passed to both tasks, and it makes onResume and loadMatchDetail ignore TabStateStore's
        // refresh flag.
        isLib = getIntent().getBooleanExtra("is_lib", false);
        if (!"".equals(mid) && mid != null) {
            idType = 1;
            matchId = mid;
        } else if (!"".equals(event_id) && event_id != null) {
            matchId = event_id;
            idType = 2;
        }


        // Inflated without a parent; the returned view becomes the content, and applyDetail later
        // finds the pager inside it.
        rootView = LayoutInflater.from(this).inflate(R.layout.match_v_detail, null, false);

        titleBar = rootView.findViewById(R.id.title_bar);
        titleLayout = (LinearLayout) rootView.findViewById(R.id.title);
        leftButton = (Button) rootView.findViewById(R.id.titile_left_button);

        scoreView = (TextView) rootView.findViewById(R.id.match_detail_title_score);
        stateView = (TextView) rootView.findViewById(R.id.match_detail_title_state);
        timeView = (TextView) rootView.findViewById(R.id.match_detail_title_time);
        homeNameView = (TextView) rootView.findViewById(R.id.match_detail_title_hn);
        visitNameView = (TextView) rootView.findViewById(R.id.match_detail_title_vn);

        classLabel1 = (TextView) rootView.findViewById(R.id.match_detail_class1_tv);
        classLabel2 = (TextView) rootView.findViewById(R.id.match_detail_class2_tv);
        classLabel3 = (TextView) rootView.findViewById(R.id.match_detail_class3_tv);
        classLabel4 = (TextView) rootView.findViewById(R.id.match_detail_class4_tv);
        classLabel5 = (TextView) rootView.findViewById(R.id.match_detail_class5_tv);

        jcNoView = (TextView) rootView.findViewById(R.id.jc_no);
        bdNoView = (TextView) rootView.findViewById(R.id.bd_no);

        homeFlagView = (ImageView) rootView.findViewById(R.id.match_detail_title_hflag);
        visitFlagView = (ImageView) rootView.findViewById(R.id.match_detail_title_vflag);

        classIcon1 = (ImageView) rootView.findViewById(R.id.match_detail_class1_iv);
        classIcon2 = (ImageView) rootView.findViewById(R.id.match_detail_class2_iv);
        classIcon3 = (ImageView) rootView.findViewById(R.id.match_detail_class3_iv);
        classIcon4 = (ImageView) rootView.findViewById(R.id.match_detail_class4_iv);
        classIcon5 = (ImageView) rootView.findViewById(R.id.match_detail_class5_iv);

        classLayout1 = (LinearLayout) rootView.findViewById(R.id.match_detail_class1);
        classLayout2 = (LinearLayout) rootView.findViewById(R.id.match_detail_class2);
        classLayout3 = (LinearLayout) rootView.findViewById(R.id.match_detail_class3);
        classLayout4 = (LinearLayout) rootView.findViewById(R.id.match_detail_class4);
        classLayout5 = (LinearLayout) rootView.findViewById(R.id.match_detail_class5);

        oddDetailView = (OddDetailView) rootView.findViewById(R.id.odd_detail);

        noWeatherView = (TextView) rootView.findViewById(R.id.no_weather);

        leftButton.setOnClickListener(titleClickListener);

        imageLoader = ImageLoader.getInstance();

        receiver = new AddAnalysisReceiver();
        filter = new IntentFilter();
        filter.addAction("com.jalvirex.caipiao.ADDANALYSIS");
        // Registered here and unregistered in onDestroy. Both must stay paired.
        // From API 33 the receiver must declare its export state. It is kept private to this app
        // there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
        return rootView;
    }

    public String getRequestId() {
        return requestId;
    }

    private int analyseTabIndex;
    private int oddTabIndex;
    private boolean isLib;

    /**
     * Read by loadMatchDetail when it builds MatchDetailTask.
     */
    public boolean isLib() {
        return isLib;
    }

    /**
     * Handles the app's ADDANALYSIS broadcast. "isrefresh" reloads the detail, then "type" picks
     * one action: 1 patches the header from a schedule, 2 refreshes analysis and 3 refreshes odds;
     * a missing type (0) does nothing more.
     */
    public class AddAnalysisReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getBooleanExtra("isrefresh", false)) {
                messageHandler.sendEmptyMessageDelayed(9, 5);
            }

            int type = intent.getIntExtra("type", 0);

            if (type == 2) {
                // 分析
                messageHandler.sendEmptyMessage(10);
            } else if (type == 3) {
                // Stored before message 4 is posted because that message reads refValue from the
                // field.
                refValue = intent.getIntExtra("ref", 0);
                dismissLoading3();
                messageHandler.sendEmptyMessage(4);
            } else if (type == 1) { // 从赛事传过来
                // The patch applies only after a detail has loaded and only when the schedule's
                // mid matches it. Each non-empty field overwrites its value, and state must parse
                // as an integer below 100, so "5" is copied but "120" is ignored.
                ScheduleResponse.MessageRes.Schedule schedule = (ScheduleResponse.MessageRes.Schedule) intent
                        .getSerializableExtra("schedule");
                if (null != detail
                        && detail.match.mid.equals(schedule.mid)) {
                    if (null != schedule.hg && !"".equals(schedule.hg)) {
                        detail.match.hg = schedule.hg;
                    }
                    if (null != schedule.vg && !"".equals(schedule.vg)) {
                        detail.match.vg = schedule.vg;
                    }

                    if (null != schedule.state && !"".equals(schedule.state)) {
                        if (Integer.parseInt(schedule.state) < 100) {
                            detail.match.state = schedule.state;
                        }

                    }
                    if (null != schedule.start_time && !"".equals(schedule.start_time)) {
                        detail.match.start_time = schedule.start_time;
                    }
                    // Redraws the header from the patched match, which also starts the timer if
                    // the new state is "5" or "6".
                    messageHandler.sendEmptyMessage(2);
                }

            }

        }

    }

    /**
     * Closes the loading dialog when every tab's flag is true, or when the flag for the tab type
     * at currentTab is true; detail must already be loaded.
     */
    public void refreshCurrentTab() {

        if (newsLoaded && dataLoaded && analyseLoaded
                && oddsLoaded && situationLoaded) {
            dismissLoading3();
        }

        if ("data".equals(detail.tabs.get(currentTab).type)) {
            if (dataLoaded)
                dismissLoading3();
        } else if ("analyse".equals(detail.tabs.get(currentTab).type)) {
            // 分析
            if (analyseLoaded)
                dismissLoading3();
        } else if ("odds".equals(detail.tabs.get(currentTab).type)) {
            // 赔率
            if (oddsLoaded)
                dismissLoading3();
        } else if ("situation".equals(detail.tabs.get(currentTab).type)) {
            // 赛况
            if (situationLoaded)
                dismissLoading3();
        } else if ("news".equals(detail.tabs.get(currentTab).type)) {
            // 资讯
            if (newsLoaded)
                dismissLoading3();
        }
    }

    /**
     * Binds the odds overlay with this activity as its listener, so its company and odd clicks
     * come back here.
     */
    public void showOddDetail(String name, String ename, int type,
                              int source, int refValue, boolean isLib, MatchOddResponse.Odd odd) {
        oddDetailView.bind(name, ename, type, source,
                refValue, isLib, odd, this);
    }

    /**
     * Gives each of the first five tab positions the label of its type; positions past 4 and
     * unknown types leave their label as the layout set it.
     */
    private void setTabTitles() {
        for (int i = 0; i < detail.tabs.size(); i++) {
            if ("data".equals(detail.tabs.get(i).type)) {
                if (i == 0) {
                    classLabel1.setText("数据");
                } else if (i == 1) {
                    classLabel2.setText("数据");
                } else if (i == 2) {
                    classLabel3.setText("数据");
                } else if (i == 3) {
                    classLabel4.setText("数据");
                } else if (i == 4) {
                    classLabel5.setText("数据");
                }
            } else if ("analyse".equals(detail.tabs.get(i).type)) {
                if (i == 0) {
                    classLabel1.setText("分析");
                } else if (i == 1) {
                    classLabel2.setText("分析");
                } else if (i == 2) {
                    classLabel3.setText("分析");
                } else if (i == 3) {
                    classLabel4.setText("分析");
                } else if (i == 4) {
                    classLabel5.setText("分析");
                }
            } else if ("odds".equals(detail.tabs.get(i).type)) {
                if (i == 0) {
                    classLabel1.setText("赔率");
                } else if (i == 1) {
                    classLabel2.setText("赔率");
                } else if (i == 2) {
                    classLabel3.setText("赔率");
                } else if (i == 3) {
                    classLabel4.setText("赔率");
                } else if (i == 4) {
                    classLabel5.setText("赔率");
                }
            } else if ("situation".equals(detail.tabs.get(i).type)) {
                if (i == 0) {
                    classLabel1.setText("赛况");
                } else if (i == 1) {
                    classLabel2.setText("赛况");
                } else if (i == 2) {
                    classLabel3.setText("赛况");
                } else if (i == 3) {
                    classLabel4.setText("赛况");
                } else if (i == 4) {
                    classLabel5.setText("赛况");
                }
            } else if ("news".equals(detail.tabs.get(i).type)) {
                if (i == 0) {
                    classLabel1.setText("资讯");
                } else if (i == 1) {
                    classLabel2.setText("资讯");
                } else if (i == 2) {
                    classLabel3.setText("资讯");
                } else if (i == 3) {
                    classLabel4.setText("资讯");
                } else if (i == 4) {
                    classLabel5.setText("资讯");
                }
            }
        }
    }

    /**
     * Builds one fragment per recognised tab, in response order, passing each fragment its
     * response index. Unknown types are skipped, so a pager position can then differ from the
     * response index. The analysis and odds indices record the last tab of that kind.
     */
    private void buildTabs() {
        tabItems.clear();
        // 组装tabs
        for (int i = 0; i < detail.tabs.size(); i++) {
            if ("data".equals(detail.tabs.get(i).type)) {
                // 数据
                tabItems.add(createTabItem(TabType.DataMenu, MatchDetailDataFragment.newInstance(i)));
            } else if ("analyse".equals(detail.tabs.get(i).type)) {
                // 分析
                tabItems.add(createTabItem(TabType.AnalysisMenu,
                        MatchAnalysisFragment.newInstance(i)));
                analyseTabIndex = i;
            } else if ("odds".equals(detail.tabs.get(i).type)) {
                // 赔率
                tabItems.add(createTabItem(TabType.OddMenu, MatchOddFragment.newInstance(i)));
                oddTabIndex = i;
            } else if ("situation".equals(detail.tabs.get(i).type)) {
                // 赛况
                tabItems.add(createTabItem(TabType.SquadMenu,
                        MatchDetailFragment2.newInstance(i)));
            } else if ("news".equals(detail.tabs.get(i).type)) {
                // 资讯
                tabItems.add(createTabItem(TabType.InformationMenu, MatchNewsFragment.newInstance(i)));
            }
        }


        // A new adapter is made on every build, and the odds overlay is closed so it never stays
        // over a rebuilt pager.
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), tabItems);
        oddDetailView.hide();
        oddDetailView.setVisibility(View.GONE);
    }

    private TabItem createTabItem(TabType type, Fragment fragment) {
        TabItem ti = new TabItem();
        ti.type = type;
        ti.fragment = fragment;
        return ti;
    }

    /**
     * When a scroll settles, the odds overlay is closed; when a page is selected, its header tab
     * is highlighted.
     */
    public class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                oddDetailView.hide();
                oddDetailView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            currentPage = viewPager.getCurrentItem();
            highlightTab(currentPage);
        }
    }

    /**
     * Highlights the tab at once; hiding the overlay and moving the pager run later through
     * refreshHandler.
     */
    public class TabClickListener implements View.OnClickListener {

        private int tabIndex = 0;

        public TabClickListener(int index) {
            tabIndex = index;
        }

        @Override
        public void onClick(View view) {
            highlightTab(tabIndex);

            refreshHandler.post(new Runnable() {

                @Override
                public void run() {
                    oddDetailView.hide();
                    oddDetailView.setVisibility(View.GONE);
                    viewPager.setCurrentItem(tabIndex);
                }

            });
        }
    }

    /**
     * An offscreen limit of 4 keeps every page of a five-tab set alive. The first tab with acitve
     * == 1 is selected and highlighted; if none is marked, the pager stays at 0 with nothing
     * highlighted and currentTab keeps its old value.
     */
    private void setupViewPager(View rootView) {
        viewPager = (ViewPager) rootView.findViewById(R.id.vPager);
        viewPager.setOffscreenPageLimit(4);
        viewPager.setAdapter(pagerAdapter);

        for (int j = 0; j < detail.tabs.size(); j++) {
            if (detail.tabs.get(j).acitve == 1) {
                viewPager.setCurrentItem(j);
                highlightTab(j);
                currentTab = j;
                break;
            }
        }

        viewPager.addOnPageChangeListener(new PageChangeListener());
    }

    /**
     * Serves the fragments built in buildTabs instead of creating new ones in getItem.
     */
    public class TabPagerAdapter extends FragmentStatePagerAdapter {

        private ArrayList<TabItem> tabItems;

        public TabPagerAdapter(FragmentManager fm, ArrayList<TabItem> items) {
            super(fm);
            tabItems = items;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }

        @Override
        public Fragment getItem(int index) {
            return tabItems.get(index).fragment;

        }

        @Override
        public int getCount() {
            return tabItems.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // No titles come from the pager; the header class views act as the tab strip.
            return null;
        }
    }

    @Override
    protected void onButtonClick(View view) {

    }

    /**
     * Updated by PageChangeListener on each page selection.
     */
    public int currentPage = 0;
    /**
     * Set only in setupViewPager, to the tab marked active; refreshCurrentTab reads it.
     */
    private int currentTab = 0;

    /**
     * Gives the tab at index the highlight color and grays the other four; an index outside 0 to 4
     * grays all of them.
     */
    private void highlightTab(int index) {
        if (index == 0) {
            classLabel1.setTextColor(getResources().getColor(
                    R.color.color_518f5e));
            classIcon1.setBackgroundColor(getResources().getColor(
                    R.color.color_518f5e));
        } else {
            classLabel1.setTextColor(getResources().getColor(
                    R.color.color_bottom_gary));
            classIcon1.setBackgroundColor(getResources().getColor(
                    R.color.color_F5F4F3));
        }

        if (index == 1) {
            classLabel2.setTextColor(getResources().getColor(
                    R.color.color_518f5e));
            classIcon2.setBackgroundColor(getResources().getColor(
                    R.color.color_518f5e));
        } else {
            classLabel2.setTextColor(getResources().getColor(
                    R.color.color_bottom_gary));
            classIcon2.setBackgroundColor(getResources().getColor(
                    R.color.color_F5F4F3));
        }

        if (index == 2) {
            classLabel3.setTextColor(getResources().getColor(
                    R.color.color_518f5e));
            classIcon3.setBackgroundColor(getResources().getColor(
                    R.color.color_518f5e));
        } else {
            classLabel3.setTextColor(getResources().getColor(
                    R.color.color_bottom_gary));
            classIcon3.setBackgroundColor(getResources().getColor(
                    R.color.color_F5F4F3));
        }

        if (index == 3) {
            classLabel4.setTextColor(getResources().getColor(
                    R.color.color_518f5e));
            classIcon4.setBackgroundColor(getResources().getColor(
                    R.color.color_518f5e));
        } else {
            classLabel4.setTextColor(getResources().getColor(
                    R.color.color_bottom_gary));
            classIcon4.setBackgroundColor(getResources().getColor(
                    R.color.color_F5F4F3));
        }

        if (index == 4) {
            classLabel5.setTextColor(getResources().getColor(
                    R.color.color_518f5e));
            classIcon5.setBackgroundColor(getResources().getColor(
                    R.color.color_518f5e));
        } else {
            classLabel5.setTextColor(getResources().getColor(
                    R.color.color_bottom_gary));
            classIcon5.setBackgroundColor(getResources().getColor(
                    R.color.color_F5F4F3));
        }
    }

    /**
     * On code 0 it stores the response and posts message 1 or 2. On code -100 it shows the server
     * message and closes the screen. Any other code only closes the dialog.
     */
    private void loadMatchDetail(final boolean silence, String mid) {
        new MatchDetailTask(this, silence, mid, idType, isLib()) {

            @Override
            protected void onSuccess(MatchDetailResponse resp) {
                dismissLoading3();
                if (resp.code == 0) {
                    // Key 11 is also the value onResume checks and stores in
                    // TabStateStore.currentTab; a successful load clears the pending refresh for
                    // it unless this is a lib view.
                    if (TabStateStore.needsRefresh(11) && !isLib) {
                        TabStateStore.setPendingTabs(false);
                        TabStateStore.setState(11, 1);
                    }

                    // Keeps the previous requestId when the server returns an empty or null mid.
                    if (null != resp.data.request.mid && !"".equals(resp.data.request.mid)) {
                        requestId = resp.data.request.mid;
                    }


                    detail = resp.data;
                    // Both outcomes only take effect through the message handler. A first load or
                    // a changed tab set (message 1) rebuilds titles, fragments and pager. An
                    // unchanged tab set (message 2) redraws only the header.
                    if (firstLoad || !isSameTabs(detail)) {
                        messageHandler.sendEmptyMessage(1);
                        firstLoad = false;
                    } else {
                        messageHandler.sendEmptyMessage(2);
                    }

                } else if (resp.code == -100) {
                    Toast.makeText(MatchDetailFragmentActivity.this, resp.message, Toast.LENGTH_SHORT).show();
                    finish();
                }
            }

            // Overrides the task's loading view so that it closes this dialog.
            @Override
            protected void showLoadingView() {
                dismissLoading3();

            }
        }.execute();
    }

    /**
     * True when the given tabs have the same types in the same order as the ones currently shown.
     */
    private boolean isSameTabs(MatchDetailResponse.Detail detail) {
        // Example: shown [data, odds] and new [data, odds] give true; new [odds, data] or [data]
        // gives false. TextUtils.equals counts two null types as equal.
        if (detail.tabs.size() != tabs.size()) {
            return false;
        }
        for (int i = 0; i < tabs.size(); i++) {
            if (!TextUtils.equals(tabs.get(i).type, detail.tabs.get(i).type)) {
                return false;
            }
        }
        return true;

    }

    /**
     * The order matters: buildTabs creates the adapter that setupViewPager installs, and the tabs
     * snapshot is taken first so later loads compare against it. All five click listeners are
     * attached even when fewer layouts are visible.
     */
    private void applyDetail() {
        tabs.clear();
        tabs.addAll(detail.tabs);

        setTabTitles();
        buildTabs();
        setupViewPager(rootView);

        if (detail.tabs.size() > 0) {
            classLayout1.setVisibility(View.VISIBLE);
        }

        if (detail.tabs.size() > 1) {
            classLayout2.setVisibility(View.VISIBLE);
        }

        if (detail.tabs.size() > 2) {
            classLayout3.setVisibility(View.VISIBLE);
        }

        if (detail.tabs.size() > 3) {
            classLayout4.setVisibility(View.VISIBLE);
        }

        if (detail.tabs.size() > 4) {
            classLayout5.setVisibility(View.VISIBLE);
        }

        classLayout1.setOnClickListener(new TabClickListener(0));
        classLayout2.setOnClickListener(new TabClickListener(1));
        classLayout3.setOnClickListener(new TabClickListener(2));
        classLayout4.setOnClickListener(new TabClickListener(3));
        classLayout5.setOnClickListener(new TabClickListener(4));

        showMatch(detail.match);
        System.out.println("------changeAdapter--------");
    }

    /**
     * Shows the score as "hg:vg". For states "5" and "6" it starts the timer, whose first tick
     * about 1 ms later writes stateView; other states get a status text right away. A neutral
     * match adds "(中)" to the home name, and the two lottery numbers are hidden when empty.
     */
    private void showMatch(MatchDetailResponse.Match match) {
        System.out.println("------match--------");
        synchronized (match) {
            this.match = match;
        }

        scoreView.setText(new StringBuilder().append(match.hg).append(":")
                .append(match.vg).toString());

        if ("5".equals(match.state)) {
            if (!timerRunning) {
                timerRunning = true;
                refreshHandler.postDelayed(timerTask, 1);
            }
        } else if ("6".equals(match.state)) {
            if (!timerRunning) {
                timerRunning = true;
                refreshHandler.postDelayed(timerTask, 1);
            }
        } else {
            stateView.setText(LiveMatchUtil.getStatusText(match.state));
        }

        timeView.setText(TimeFormatter.formatTime(match.mt));

        imageLoader.displayImage(match.hflag, homeFlagView, imageOptions);
        imageLoader.displayImage(match.vflag, visitFlagView, imageOptions);

        if (match.is_neutral == 1) {
            homeNameView.setText(new StringBuilder().append(match.hn).append("(中)").toString());
        } else {
            homeNameView.setText(match.hn);
        }


        visitNameView.setText(match.vn);

        if (null != match.jc_event_no && !match.jc_event_no.equals("")
                ) {
            jcNoView.setText(match.jc_event_no);
            jcNoView.setVisibility(View.VISIBLE);
        } else {
            jcNoView.setVisibility(View.GONE);
        }

        if (null != match.bd_event_no && !match.bd_event_no.equals("")
                ) {
            bdNoView.setText(match.bd_event_no);
            bdNoView.setVisibility(View.VISIBLE);
        } else {
            bdNoView.setVisibility(View.GONE);
        }
    }

    /**
     * Adds the measured title bar and title heights, the status bar height and 1 pixel; the
     * measured heights are 0 until layout has run.
     */
    public int getContentHeight() {
        return titleBar.getMeasuredHeight() + titleLayout.getMeasuredHeight()
                + getStatusBarHeight() + 1;
    }

    /**
     * Looks up the platform's status_bar_height dimension by name and returns 0 if the resource is
     * not found.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height",
                "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public void dismissLoading3() {
        if (null != loadingDialog3)
            loadingDialog3.dismiss();
    }

    /**
     * Returns null before a detail is loaded; loadOddDetail calls .mid on it, so the overlay can
     * only load after a detail exists.
     */
    public MatchDetailResponse.Match getMatch() {
        return detail != null ? detail.match : null;
    }

    @Override
    protected void onResume() {
        // When a refresh is pending and this isn't a lib view, it shows the dialog, reloads, and
        // reloads an open odds overlay with the last selected type and company. Otherwise it
        // redraws the header, which restarts the timer that onStop cleared.
        if (TabStateStore.needsRefresh(11) && !isLib) {
            loadingDialog3.show();
            messageHandler.sendEmptyMessageDelayed(9, 5);

            if (null != oddDetailView && oddDetailView.getShown()) {
                loadOddDetail(true, oddType, companyId);
            }
        } else {
            if (null != detail) {
                showMatch(detail.match);
            }
        }

        // Marks this screen as foreground in TabStateStore; onPause sets it back to -1.
        TabStateStore.currentTab = 11;

        super.onResume();
    }

    @Override
    protected void onPause() {
        TabStateStore.currentTab = -1;
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {

        // Every result, including the one from OddSetActivity (request 100), goes to the odds
        // fragment first, and then the overlay reloads its odds.
        MatchOddFragment.getInstance(oddTabIndex).onActivityResult(requestCode, resultCode, data);

        if (null != oddDetailView) {
            oddDetailView.reloadOdds();
        }

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        // Stops the tick loop: the timer's next run sees false and does not post itself again.
        timerRunning = false;
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in createContentView; the dialog and timer are also torn down
        // so nothing posts to a destroyed screen.
        unregisterReceiver(receiver);
        dismissLoading3();
        loadingDialog3 = null;
        timerRunning = false;
        refreshHandler.removeCallbacks(timerTask);

    }

    @Override
    public void onBackPressed() {
        // Back closes an open odds overlay first and leaves the screen only when the overlay is
        // not shown.
        if (null != oddDetailView) {
            if (oddDetailView.getShown()) {
                oddDetailView.hide();
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }

    }


    @Override
    public void onCompanyClicked(String company, int type) {

        // Opens the company settings screen titled "<company>公司" with the odd type; its result
        // comes back through onActivityResult with request code 100.
        Intent intent = new Intent();
        intent.setClass(this, OddSetActivity.class);
        Bundle bd = new Bundle();
        bd.putString("title", new StringBuilder().append(company).append("公司").toString());
        bd.putInt("type", type);
        intent.putExtras(bd);
        startActivityForResult(intent, 100);
    }

    private int oddType;
    private String companyId;

    @Override
    public void onOddSelected(String companyId, int type) {
        // 赔率详情
        this.oddType = type;
        // Remembered so onResume can reload the same overlay and loadOddDetail can drop responses
        // for other companies.
        this.companyId = companyId;
        loadOddDetail(true, type, companyId);
    }

    private void loadOddDetail(final boolean refresh, final int type,
                               final String companyId) {
        // A response is used only if its company_id matches the company selected now, so late
        // replies from earlier selections are dropped. Matching data goes into the
        // OperationDataManager singleton, then message 111 has the overlay redraw from it.
        new OddDetailTask(this, refresh, type, companyId, getMatch().mid, isLib) {

            @Override
            protected void onSuccess(OddDetailResponse resp) {
                if (null != resp.data) {
                    // 只处理当前选中公司的结果
                    if (MatchDetailFragmentActivity.this.companyId.equals(resp.data.request.company_id)) {
                        OperationDataManager.getInstance().setOddDetails(
                                resp.data.detail);
                        messageHandler.sendEmptyMessage(111);
                    }
                }

            }
        }.executeTask(true);
    }
}
