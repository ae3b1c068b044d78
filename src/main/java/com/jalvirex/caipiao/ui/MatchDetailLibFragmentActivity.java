/*
 * Shows the detail screen for one match: it reads a mid or event_id from the intent, requests the
 * match detail, then fills a score header and a pager of up to five tabs whose kinds come from the
 * response's tab list. setupViews posts message 9, requestMatchDetail stores the response in
 * detail, and onMessage either rebuilds tabs and pager (message 1, initTabsAndShow) or only
 * redraws the header (message 2, updateMatchInfo). AddAnalysisReceiver feeds live score changes
 * and tab refresh requests back through the same message codes. While the match state is "5" or
 * "6", refreshTask and uiHandler redraw the elapsed time every second, controlled by the shared
 * refreshing flag. An OddDetailView overlay shows odd details fetched by requestOddDetail; page
 * changes, tab clicks and back hide it.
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
import com.jalvirex.caipiao.commons.view.MatchAnalysisFragment2;
import com.jalvirex.caipiao.commons.view.MatchDetailFragment;
import com.jalvirex.caipiao.commons.view.MatchDetailLibFragment;
import com.jalvirex.caipiao.commons.view.MatchLibNewsFragment;
import com.jalvirex.caipiao.commons.view.MatchOddFragment2;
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

public class MatchDetailLibFragmentActivity extends BasicActivity implements OddDetailView.OddActionListener {

    public static boolean sIsOpen = false;

    private View rootView;
    /**
     * Last Match handed to updateMatchInfo; the uiHandler tick reads its state and start_time, so
     * it must be set before ticking starts, which updateMatchInfo guarantees by setting it first.
     */
    private MatchDetailResponse.Match match;
    /**
     * Latest successful response data, also restored from saved state; its tabs drive the pager
     * and its match drives the header.
     */
    private MatchDetailResponse.Detail detail;
    private OddDetailView oddDetailView;
    private ViewPager viewPager;
    /**
     * Whichever of the intent's mid or event_id was non-empty; stays null when neither was, and
     * then message 9 sends no request.
     */
    private String matchId;
    private TabPagerAdapter tabAdapter;
    private View titleBar;
    private LinearLayout titleLayout;
    private Button leftButton;
    private TextView scoreView;
    private TextView stateView;
    private TextView timeView;
    private TextView homeNameView;
    private TextView awayNameView;
    private TextView class1TextView;
    private TextView class2TextView;
    private TextView class3TextView;
    private TextView class4TextView;
    private TextView class5TextView;
    private TextView jcNoView;
    private TextView bdNoView;
    private TextView noWeatherView;
    private ImageView homeFlagView;
    private ImageView awayFlagView;
    private ImageView class1IconView;
    private ImageView class2IconView;
    private ImageView class3IconView;
    private ImageView class4IconView;
    private ImageView class5IconView;
    private LinearLayout class1Layout;
    private LinearLayout class2Layout;
    private LinearLayout class3Layout;
    private LinearLayout class4Layout;
    private LinearLayout class5Layout;
    private ImageLoader imageLoader;

    /**
     * Pager positions of the analyse and odds tabs from the last setupTabs, used to reach their
     * fragment instances; if a type appears twice the later index wins, and if it is absent the
     * previous value (initially 0) remains.
     */
    private int analysisTabIndex;
    private int oddTabIndex;
    private AddAnalysisReceiver receiver;
    private IntentFilter receiverFilter;
    /**
     * 1 when matchId came from mid, 2 when it came from event_id; passed unchanged to
     * MatchDetailTask.
     */
    private int idType;
    /**
     * Non-empty mid from the last successful response, saved across recreation and exposed through
     * getRequestId.
     */
    private String requestId;
    /**
     * The ref extra of the last type 3 broadcast, forwarded as arg1 of the odds tab's refresh
     * message.
     */
    private int refreshRef;
    private boolean isLibMatch;
    /**
     * The same team_icon2 drawable stands in for loading, failed and empty-URI flags; loaded flags
     * are cached in memory and on disk.
     */
    private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.team_icon2)
            .showImageForEmptyUri(R.drawable.team_icon2).showImageOnFail(R.drawable.team_icon2).showImageOnLoading(R.drawable.team_icon2)
            .cacheInMemory(true).cacheOnDisk(true).build();

    /**
     * Loading flags, all starting true; this class only reads them, in loadCurrentTab, to decide
     * whether the loading dialog may close.
     */
    public boolean fetchDataFlag = true;
    public boolean dataLoaded = true;// 数据页的数据是否加载成功
    public boolean analyseLoaded = true;
    public boolean oddsLoaded = true;
    public boolean situationLoaded = true;
    public boolean firstRequest = true;
    /**
     * currentTab is set only when the pager is built, to the server's active tab; currentPage
     * follows the user's page selections.
     */
    private int currentTab = 0;
    public int currentPage = 0;
    /**
     * Created in setupViews, shown on first load and on refresh in onResume, dismissed on
     * responses, and set to null in onDestroy.
     */
    XSHProgressDialog progressDialog3 = null;

    /**
     * Rebuilt by setupTabs; the adapter holds this same list, so its contents are what the pager
     * shows.
     */
    private ArrayList<TabEntry> tabEntries = new ArrayList<TabEntry>();
    /**
     * Snapshot of the tab list the pager was last built from, compared by isTabsUnchanged to
     * decide between a full rebuild and a header-only update.
     */
    private ArrayList<MatchDetailResponse.Tabs> tabList = new ArrayList<MatchDetailResponse.Tabs>();
    /**
     * Lets message 9 show the loading dialog only on its first run.
     */
    private boolean firstLoad = true;

    /**
     * Last odd selected in the overlay, kept so onResume can fetch its detail again.
     */
    private int pendingOddType;
    private String pendingOddId;

    /**
     * Main-thread handler for the once-a-second tick (what 11); refreshTask and tab clicks are
     * also posted through it.
     */
    @SuppressLint("HandlerLeak")
    private final Handler uiHandler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 11: // match running time tick
                    // State "5" formats the playing time with false and "6" with true; any other
                    // state leaves the text as updateMatchInfo set it. The refreshing check stops
                    // late ticks from writing after onStop.
                    if ("5".equals(match.state)) {
                        if (refreshing) {
                            stateView.setText(TimeFormatter.formatPlayingTime(match.start_time, false));
                        }
                    } else if ("6".equals(match.state)) {
                        if (refreshing) {
                            stateView.setText(TimeFormatter.formatPlayingTime(match.start_time, true));
                        }
                    }
                    break;
            }
            super.handleMessage(msg);
        };
    };

    /**
     * Handles the same what codes that this class sends through messageHandler, so response and
     * broadcast work ends up on one queue.
     */
    protected void onMessage(Message msg) {
        super.onMessage(msg);
        switch (msg.what) {
            case 1: // detail loaded, build tabs
                initTabsAndShow();
                break;
            case 2: // only the match header changed
                updateMatchInfo(detail.match);
                break;
            case 4: // refresh the odds tab
                // Asks the odds fragment at oddTabIndex to refresh by sending it what 3, with arg1
                // carrying the ref from the type 3 broadcast.
                Message message1 = MatchOddFragment2.getInstance(oddTabIndex).ensureHandler().obtainMessage();
                message1.what = 3;
                message1.arg1 = refreshRef;
                MatchOddFragment2.getInstance(oddTabIndex).ensureHandler().sendMessage(message1);
                break;
            // Requests the detail with isSchedule false; the dialog is shown only the first time,
            // later refreshes reuse whatever state the dialog has.
            case 9: // request match detail
                if (matchId != null) {
                    if (firstLoad) {
                        progressDialog3.show();
                        firstLoad = false;
                    }
                    requestMatchDetail(false, matchId);
                }

                break;
            case 10: // refresh the analysis tab
                if (matchId != null) {
                    // Sends what 3 to the analysis fragment at analysisTabIndex, only once a match
                    // id is known.
                    Message message2 = MatchAnalysisFragment2.getInstance(analysisTabIndex).getHandler().obtainMessage();
                    message2.what = 3;
                    MatchAnalysisFragment2.getInstance(analysisTabIndex).getHandler().sendMessage(message2);
                }
                break;
            case 111: // odd detail loaded
                oddDetailView.updateSecondList();
                break;
        }
    }

    @Override
    public void setupViews(Bundle state) {
        // The key listener returns false for every key, so no key is consumed by it and default
        // dialog key handling still applies.
        progressDialog3 = XSHProgressDialog.show(this, null, "正在加载，请稍等", false, true);
        progressDialog3.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface arg0, int arg1, KeyEvent arg2) {
                return false;
            }
        });

        // After recreation the saved request id and detail come back, but firstRequest is true
        // again on the new instance, so the next response still rebuilds the tabs.
        if (state != null) {
            requestId = state.getString("request_id");
            detail = (MatchDetailResponse.Detail) state.getSerializable("detail");
        }
        // Posting message 9 instead of calling requestMatchDetail directly makes the request start
        // after setupViews has returned.
        messageHandler.sendEmptyMessageDelayed(9, 5);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Keeps requestId and detail across recreation; setupViews reads them back under the same
        // keys.
        outState.putString("request_id", requestId);
        outState.putSerializable("detail", detail);
        super.onSaveInstanceState(outState);
    }

    @Override
    public View createContentView() {
        // Chooses the request id: for mid "123" and event_id "456" matchId is "123" with idType 1;
        // for mid "" and event_id "456" it is "456" with idType 2; with neither, matchId stays
        // null.
        String mid = getIntent().getStringExtra("mid");
        String event_id = getIntent().getStringExtra("event_id");
        System.out.println("-------mid-------" + mid);
        System.out.println("-------event_id-------" + event_id);
        // Passed to both tasks as the lib flag and, when true, keeps onResume from triggering a
        // full refresh.
        isLibMatch = getIntent().getBooleanExtra("is_lib", false);
        if (!"".equals(mid) && mid != null) {
            idType = 1;
            matchId = mid;
        } else if (!"".equals(event_id) && event_id != null) {
            matchId = event_id;
            idType = 2;
        }

        rootView = LayoutInflater.from(this).inflate(R.layout.match_v_detail, null, false);
        titleBar = rootView.findViewById(R.id.title_bar);
        titleLayout = (LinearLayout) rootView.findViewById(R.id.title);
        leftButton = (Button) rootView.findViewById(R.id.titile_left_button);

        scoreView = (TextView) rootView.findViewById(R.id.match_detail_title_score);
        stateView = (TextView) rootView.findViewById(R.id.match_detail_title_state);
        timeView = (TextView) rootView.findViewById(R.id.match_detail_title_time);
        homeNameView = (TextView) rootView.findViewById(R.id.match_detail_title_hn);
        awayNameView = (TextView) rootView.findViewById(R.id.match_detail_title_vn);
        class1TextView = (TextView) rootView.findViewById(R.id.match_detail_class1_tv);
        class2TextView = (TextView) rootView.findViewById(R.id.match_detail_class2_tv);
        class3TextView = (TextView) rootView.findViewById(R.id.match_detail_class3_tv);
        class4TextView = (TextView) rootView.findViewById(R.id.match_detail_class4_tv);
        class5TextView = (TextView) rootView.findViewById(R.id.match_detail_class5_tv);
        jcNoView = (TextView) rootView.findViewById(R.id.jc_no);
        bdNoView = (TextView) rootView.findViewById(R.id.bd_no);
        noWeatherView = (TextView) rootView.findViewById(R.id.no_weather);

        homeFlagView = (ImageView) rootView.findViewById(R.id.match_detail_title_hflag);
        awayFlagView = (ImageView) rootView.findViewById(R.id.match_detail_title_vflag);
        class1IconView = (ImageView) rootView.findViewById(R.id.match_detail_class1_iv);
        class2IconView = (ImageView) rootView.findViewById(R.id.match_detail_class2_iv);
        class3IconView = (ImageView) rootView.findViewById(R.id.match_detail_class3_iv);
        class4IconView = (ImageView) rootView.findViewById(R.id.match_detail_class4_iv);
        class5IconView = (ImageView) rootView.findViewById(R.id.match_detail_class5_iv);
        class1Layout = (LinearLayout) rootView.findViewById(R.id.match_detail_class1);
        class2Layout = (LinearLayout) rootView.findViewById(R.id.match_detail_class2);
        class3Layout = (LinearLayout) rootView.findViewById(R.id.match_detail_class3);
        class4Layout = (LinearLayout) rootView.findViewById(R.id.match_detail_class4);
        class5Layout = (LinearLayout) rootView.findViewById(R.id.match_detail_class5);

        oddDetailView = (OddDetailView) rootView.findViewById(R.id.odd_detail);

        leftButton.setOnClickListener(titleClickListener);

        imageLoader = ImageLoader.getInstance();
        // On API 33 and later the receiver is registered as not exported, so other apps cannot
        // deliver the ADDANALYSIS action to it; onDestroy unregisters it.
        receiver = new AddAnalysisReceiver();
        receiverFilter = new IntentFilter();
        receiverFilter.addAction("com.jalvirex.caipiao.ADDANALYSIS");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, receiverFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, receiverFilter);
        }

        return rootView;
    }

    public String getRequestId() {
        return requestId;
    }

    /**
     * Only the title's left button is handled, and it closes the screen.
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

    public boolean isLib() {
        if (isLibMatch) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Closes the loading dialog when all five flags are true, and otherwise when the flag
     * belonging to the current tab's type is true; news uses fetchDataFlag. It reads detail.tabs
     * at currentTab, so detail must already be loaded, and an unknown type leaves the dialog as it
     * is.
     */
    public void loadCurrentTab() {
        if (fetchDataFlag && dataLoaded && analyseLoaded && oddsLoaded && situationLoaded) {

            dismissProgress();
        }
        if ("data".equals(detail.tabs.get(currentTab).type)) {
            if (dataLoaded) {
                dismissProgress();
            }
        } else if ("analyse".equals(detail.tabs.get(currentTab).type)) {
            if (analyseLoaded) {
                dismissProgress();
            }
        } else if ("odds".equals(detail.tabs.get(currentTab).type)) {
            if (oddsLoaded) {
                dismissProgress();
            }
        } else if ("situation".equals(detail.tabs.get(currentTab).type)) {
            if (situationLoaded) {
                dismissProgress();
            }
        } else if ("news".equals(detail.tabs.get(currentTab).type)) {
            if (fetchDataFlag) {
                dismissProgress();
            }
        }

    }

    /**
     * Fills the overlay for one odd and registers this activity as its listener, so company and
     * odd clicks come back through onCompanyClicked and onOddSelected.
     */
    public void updateOddDetail(String title, String matchId, int companyId, int oddId, int sourceType, boolean display, MatchOddResponse.Odd odd) {
        oddDetailView.bind(title, matchId, companyId, oddId, sourceType, display, odd, this);
    }

    /**
     * Labels header slot i after the type of tab i; tabs past the fifth get no label, and an
     * unknown type leaves the slot's earlier text.
     */
    private void updateTabTitles() {
        for (int i = 0; i < detail.tabs.size(); i++) {
            if ("data".equals(detail.tabs.get(i).type)) {
                if (i == 0) {
                    class1TextView.setText("数据");
                } else if (i == 1) {
                    class2TextView.setText("数据");
                } else if (i == 2) {
                    class3TextView.setText("数据");
                } else if (i == 3) {
                    class4TextView.setText("数据");
                } else if (i == 4) {
                    class5TextView.setText("数据");
                }
            } else if ("analyse".equals(detail.tabs.get(i).type)) {
                if (i == 0) {
                    class1TextView.setText("分析");
                } else if (i == 1) {
                    class2TextView.setText("分析");
                } else if (i == 2) {
                    class3TextView.setText("分析");
                } else if (i == 3) {
                    class4TextView.setText("分析");
                } else if (i == 4) {
                    class5TextView.setText("分析");
                }
            } else if ("odds".equals(detail.tabs.get(i).type)) {
                if (i == 0) {
                    class1TextView.setText("赔率");
                } else if (i == 1) {
                    class2TextView.setText("赔率");
                } else if (i == 2) {
                    class3TextView.setText("赔率");
                } else if (i == 3) {
                    class4TextView.setText("赔率");
                } else if (i == 4) {
                    class5TextView.setText("赔率");
                }
            } else if ("situation".equals(detail.tabs.get(i).type)) {
                if (i == 0) {
                    class1TextView.setText("赛况");
                } else if (i == 1) {
                    class2TextView.setText("赛况");
                } else if (i == 2) {
                    class3TextView.setText("赛况");
                } else if (i == 3) {
                    class4TextView.setText("赛况");
                } else if (i == 4) {
                    class5TextView.setText("赛况");
                }
            } else if ("news".equals(detail.tabs.get(i).type)) {
                if (i == 0) {
                    class1TextView.setText("资讯");
                } else if (i == 1) {
                    class2TextView.setText("资讯");
                } else if (i == 2) {
                    class3TextView.setText("资讯");
                } else if (i == 3) {
                    class4TextView.setText("资讯");
                } else if (i == 4) {
                    class5TextView.setText("资讯");
                }
            }
        }

    }

    /**
     * Creates one fragment per known tab type, passing the tab's index to newInstance; unknown
     * types add no entry, so the entry list can be shorter than detail.tabs. The overlay is hidden
     * because the pages behind it are replaced.
     */
    private void setupTabs() {
        tabEntries.clear();
        for (int i = 0; i < detail.tabs.size(); i++) {
            if ("data".equals(detail.tabs.get(i).type)) {
                tabEntries.add(createTab(TabMenuType.DataMenu, MatchDetailFragment.newInstance(i)));
            } else if ("analyse".equals(detail.tabs.get(i).type)) {
                tabEntries.add(createTab(TabMenuType.AnalysisMenu, MatchAnalysisFragment2.newInstance(i)));
                analysisTabIndex = i;
            } else if ("odds".equals(detail.tabs.get(i).type)) {
                tabEntries.add(createTab(TabMenuType.OddMenu, MatchOddFragment2.newInstance(i)));
                oddTabIndex = i;
            } else if ("situation".equals(detail.tabs.get(i).type)) {
                tabEntries.add(createTab(TabMenuType.SquadMenu, MatchDetailLibFragment.newInstance(i)));
            } else if ("news".equals(detail.tabs.get(i).type)) {
            	tabEntries.add(createTab(TabMenuType.InformationMenu, MatchLibNewsFragment.newInstance(i)));
            }
        }

        tabAdapter = new TabPagerAdapter(getSupportFragmentManager(), tabEntries);

        oddDetailView.hide();
        oddDetailView.setVisibility(View.GONE);
    }

    private TabEntry createTab(TabMenuType type, Fragment fragment) {
        TabEntry entry = new TabEntry();
        entry.menuType = type;
        entry.fragment = fragment;
        return entry;
    }

    /**
     * The offscreen limit of 4 keeps all five possible pages alive together. The first tab with
     * acitve equal to 1 becomes the current page and is highlighted; if none is, the pager stays
     * on page 0 and currentTab keeps its earlier value.
     */
    private void setupViewPager(View view) {
        viewPager = (ViewPager) view.findViewById(R.id.vPager);
        // 当前页和左右两边的页面都会预加载，viewPager默认值为1，表示两边加载一个fragment
        viewPager.setOffscreenPageLimit(4);
        viewPager.setAdapter(tabAdapter);
        
        for (int i = 0; i < detail.tabs.size(); i++) {
            if (detail.tabs.get(i).acitve == 1) {
                viewPager.setCurrentItem(i);
                updateTabColors(i);
                currentTab = i;
                break;
            }
        }

        viewPager.addOnPageChangeListener(new TabPageChangeListener());

    }

    /**
     * Hides the overlay each time a swipe settles, and on selection records currentPage and
     * recolors the header; currentTab is not changed here.
     */
    public class TabPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {
            if (arg0 == ViewPager.SCROLL_STATE_IDLE) {
                oddDetailView.hide();
                oddDetailView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int arg0) {
            currentPage = viewPager.getCurrentItem();
            updateTabColors(currentPage);
        }
    };

    @Override
    protected void onButtonClick(View v) {

    }

    public enum TabMenuType {
        InformationMenu/* 资讯 */, SquadMenu/* 赛况 */, DataMenu/* 数据 */, AnalysisMenu/* 分析 */, OddMenu/* 赔率 */
    }

    /**
     * Highlights the clicked slot at once, then posts the overlay hiding and page switch to
     * uiHandler so they run after the click handling returns.
     */
    public class TabClickListener implements View.OnClickListener {

        private int tabIndex = 0;

        public TabClickListener(int tabIndex) {
            this.tabIndex = tabIndex;
        }

        @Override
        public void onClick(View v) {
            updateTabColors(tabIndex);
            uiHandler.post(new Runnable() {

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
     * Returns the ready-made fragments from the shared entry list instead of creating them in
     * getItem; page titles are null because the header slots serve as the tab titles.
     */
    public class TabPagerAdapter extends FragmentStatePagerAdapter {

        private ArrayList<TabEntry> entries;

        public TabPagerAdapter(FragmentManager fm, ArrayList<TabEntry> entries) {
            super(fm);
            this.entries = entries;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }

        @Override
        public Fragment getItem(int index) {
            return entries.get(index).fragment;
        }

        @Override
        public int getCount() {
            return entries.size();
        }

        @Override
        public CharSequence getPageTitle(int index) {
            return null;
        }

    }

    /**
     * Pairs a tab's menu kind with the fragment that shows it.
     */
    public class TabEntry implements Serializable {

        private static final long serialVersionUID = -5411699789349419853L;

        public TabMenuType menuType;
        public Fragment fragment;

    }

    /**
     * Each of the five slots is handled on its own: the slot whose index equals currentPage gets
     * color_518f5e on text and icon, the others get gray text and a color_F5F4F3 icon. For
     * currentPage 2 only slot 3 is highlighted; a value outside 0 to 4 grays all five.
     */
    private void updateTabColors(int currentPage) {

        switch (currentPage) {
            case 0:
                class1TextView.setTextColor(getResources().getColor(R.color.color_518f5e));
                class1IconView.setBackgroundColor(getResources().getColor(R.color.color_518f5e));
                break;
            default:
                class1TextView.setTextColor(getResources().getColor(R.color.color_bottom_gary));
                class1IconView.setBackgroundColor(getResources().getColor(R.color.color_F5F4F3));
                break;
        }

        switch (currentPage) {
            case 1:
                class2TextView.setTextColor(getResources().getColor(R.color.color_518f5e));
                class2IconView.setBackgroundColor(getResources().getColor(R.color.color_518f5e));
                break;
            default:
                class2TextView.setTextColor(getResources().getColor(R.color.color_bottom_gary));
                class2IconView.setBackgroundColor(getResources().getColor(R.color.color_F5F4F3));
                break;
        }

        switch (currentPage) {
            case 2:
                class3TextView.setTextColor(getResources().getColor(R.color.color_518f5e));
                class3IconView.setBackgroundColor(getResources().getColor(R.color.color_518f5e));
                break;
            default:
                class3TextView.setTextColor(getResources().getColor(R.color.color_bottom_gary));
                class3IconView.setBackgroundColor(getResources().getColor(R.color.color_F5F4F3));
                break;
        }

        switch (currentPage) {
            case 3:
                class4TextView.setTextColor(getResources().getColor(R.color.color_518f5e));
                class4IconView.setBackgroundColor(getResources().getColor(R.color.color_518f5e));
                break;
            default:
                class4TextView.setTextColor(getResources().getColor(R.color.color_bottom_gary));
                class4IconView.setBackgroundColor(getResources().getColor(R.color.color_F5F4F3));
                break;
        }

        switch (currentPage) {
            case 4:
                class5TextView.setTextColor(getResources().getColor(R.color.color_518f5e));
                class5IconView.setBackgroundColor(getResources().getColor(R.color.color_518f5e));
                break;
            default:
                class5TextView.setTextColor(getResources().getColor(R.color.color_bottom_gary));
                class5IconView.setBackgroundColor(getResources().getColor(R.color.color_F5F4F3));
                break;
        }
    }

    /**
     * Every success callback and the loading-view hook close the dialog. Code 0 stores the data
     * and picks message 1 or 2; code -100 shows the server message and closes the screen; other
     * codes change nothing.
     */
    private void requestMatchDetail(final boolean isSchedule, final String matchId) {

        MatchDetailTask matchDetailTask = new MatchDetailTask(this, isSchedule, matchId, idType, isLib()) {

            @Override
            protected void onSuccess(MatchDetailResponse response) {
                dismissProgress();
                if (response.code == 0) {
                    // An empty or missing mid keeps the previous requestId.
                    if (response.data.request.mid != null && !"".equals(response.data.request.mid)) {
                        requestId = response.data.request.mid;
                    }

                    detail = response.data;
                    // The full tab rebuild (message 1) runs on the first response and whenever the
                    // new tab list differs from the stored one. An unchanged list only refreshes
                    // the header (message 2), so the pager keeps its pages.
                    if (firstRequest || !isTabsUnchanged(detail)) {
                        messageHandler.sendEmptyMessage(1);
                        firstRequest = false;
                    } else {
                        messageHandler.sendEmptyMessage(2);
                    }
                } else if (response.code == -100) {
                    Toast.makeText(MatchDetailLibFragmentActivity.this, response.message, Toast.LENGTH_SHORT).show();
                    finish();
                }

            }

            @Override
            protected void showLoadingView() {
                dismissProgress();
            }
        };
        matchDetailTask.execute();
    }

    /**
     * True when the given tabs have the same types in the same order as the ones the pager was
     * built from.
     */
    private boolean isTabsUnchanged(MatchDetailResponse.Detail detail2) {
        // Example: stored types [data, odds] against new [data, odds, news] differ in size, so
        // this returns false and the tabs are rebuilt; [data, odds] against [data, analyse] fails
        // at index 1.
        if (detail2.tabs.size() != tabList.size()) {
            return false;
        }
        for (int i = 0; i < tabList.size(); i++) {
            if (!TextUtils.equals(tabList.get(i).type, detail2.tabs.get(i).type)) {
                return false;
            }
        }
        return true;
    }

    /**
     * The snapshot is taken before the rebuild so the next response is compared against this tab
     * list. Slots are made visible by count, so three tabs show slots 1 to 3 and leave slots 4 and
     * 5 as the layout had them; all five slots still get click listeners.
     */
    private void initTabsAndShow() {
        tabList.clear();
        tabList.addAll(detail.tabs);
        updateTabTitles();

        setupTabs();
        setupViewPager(rootView);

        if (detail.tabs.size() > 0) {
            class1Layout.setVisibility(View.VISIBLE);
        }

        if (detail.tabs.size() > 1) {
            class2Layout.setVisibility(View.VISIBLE);
        }

        if (detail.tabs.size() > 2) {
            class3Layout.setVisibility(View.VISIBLE);
        }
        if (detail.tabs.size() > 3) {
            class4Layout.setVisibility(View.VISIBLE);
        }
        if (detail.tabs.size() > 4) {
            class5Layout.setVisibility(View.VISIBLE);
        }

        class1Layout.setOnClickListener(new TabClickListener(0));
        class2Layout.setOnClickListener(new TabClickListener(1));
        class3Layout.setOnClickListener(new TabClickListener(2));
        class4Layout.setOnClickListener(new TabClickListener(3));
        class5Layout.setOnClickListener(new TabClickListener(4));

        updateMatchInfo(detail.match);
    }

    /**
     * Starts the tick only when refreshing is false, so repeated header updates never post a
     * second refreshTask; the first tick comes after 1 ms. Other states get a fixed status text
     * instead. A neutral match appends "(中)" to the home name, and each event number is shown only
     * when non-empty.
     */
    public void updateMatchInfo(MatchDetailResponse.Match match) {

        synchronized (match) {
            this.match = match;
        }
        scoreView.setText(match.hg + ":" + match.vg);
        if ("5".equals(match.state)) {
            if (!refreshing) {
                refreshing = true;
                uiHandler.postDelayed(refreshTask, 1);
            }
        } else if ("6".equals(match.state)) {
            if (!refreshing) {
                refreshing = true;
                uiHandler.postDelayed(refreshTask, 1);
            }
        } else {
            stateView.setText(LiveMatchUtil.getStatusText(match.state));
        }
        timeView.setText(TimeFormatter.formatTime(match.mt));
        imageLoader.displayImage(match.hflag, homeFlagView, imageOptions);
        imageLoader.displayImage(match.vflag, awayFlagView, imageOptions);
        if (match.is_neutral == 1) {
            homeNameView.setText(match.hn + "(中)");
        } else {
    		homeNameView.setText(match.hn);
		}
        awayNameView.setText(match.vn);
        if (match.jc_event_no != null && !match.jc_event_no.equals("")) {
            jcNoView.setText(match.jc_event_no);
            jcNoView.setVisibility(View.VISIBLE);
        } else {
            jcNoView.setVisibility(View.GONE);
        }
        if (match.bd_event_no != null && !match.bd_event_no.equals("")) {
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
    public int getTitleBarHeight() {
        return titleBar.getMeasuredHeight() + titleLayout.getMeasuredHeight() + getStatusBarHeight() + 1;
    }

    /**
     * Looks up the platform's status_bar_height dimension by name and returns 0 when no such
     * resource exists.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = this.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = this.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * The null check matters because onDestroy sets the dialog to null and task callbacks may
     * still arrive.
     */
    public void dismissProgress() {
        if (progressDialog3 != null) {
            progressDialog3.dismiss();
        }
    }

    /**
     * Null until the first detail is loaded; requestOddDetail dereferences it, so odd requests
     * need a loaded detail.
     */
    public MatchDetailResponse.Match getMatch() {
        return detail != null ? detail.match : null;
    }

    /**
     * Set by updateMatchInfo when ticking starts, cleared by onStop and onDestroy; the next
     * onResume calls updateMatchInfo, which restarts ticking if the match is still in state "5" or
     * "6".
     */
    public boolean refreshing = false;

    /**
     * Reschedules itself one second ahead before sending the tick; once refreshing is false it
     * neither reschedules nor ticks, which ends the loop.
     */
    private final Runnable refreshTask = new Runnable() {

        @Override
        public void run() {
            if (refreshing) {
                uiHandler.postDelayed(this, 1000);
                Message message = new Message();
                message.what = 11;
                uiHandler.sendMessage(message);
            }
        }
    };

    @Override
    protected void onResume() {
        // When TabStateStore reports index 11 as needing a refresh and this is not a lib match,
        // the detail is requested again, the store's flags are reset, and a visible overlay
        // refetches the last selected odd. Otherwise only the header is redrawn, which also
        // restarts the tick. currentTab is 11 while this screen is resumed and -1 after onPause.
        if (TabStateStore.needsRefresh(11) && !isLibMatch) {
            progressDialog3.show();
            messageHandler.sendEmptyMessageDelayed(9, 5);
            TabStateStore.setPendingTabs(false);
            TabStateStore.setState(11, 1);
            if (oddDetailView != null && oddDetailView.getShown()) {
                requestOddDetail(true, pendingOddType, pendingOddId);
            }

        } else {
            if (detail != null) {
                updateMatchInfo(detail.match);
            }

        }
        TabStateStore.currentTab = 11;
        super.onResume();
    }

    @Override
    protected void onPause() {
        TabStateStore.currentTab = -1;
        super.onPause();
    }

    /**
     * Every result is forwarded to the odds fragment and the overlay reloads its odds, whatever
     * the request code; onCompanyClicked starts its screen with code 100.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        MatchOddFragment2.getInstance(oddTabIndex).onActivityResult(requestCode, resultCode, data);
        if (oddDetailView != null) {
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
        refreshing = false;
        super.onStop();
    }

    /**
     * Unregisters the receiver registered in createContentView, closes and drops the dialog, and
     * stops the tick, removing any pending refreshTask.
     */
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);

        dismissProgress();
        progressDialog3 = null;
        refreshing = false;
        uiHandler.removeCallbacks(refreshTask);
    }

    /**
     * With the overlay showing, back only hides it; otherwise the screen handles back as usual.
     */
    @Override
    public void onBackPressed() {
        if (oddDetailView != null) {
            if (oddDetailView.getShown()) {
                oddDetailView.hide();
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Opens OddSetActivity with the company name plus "公司" as title and the company id as type;
     * the result comes back through onActivityResult.
     */
    @Override
    public void onCompanyClicked(String title, int companyId) {
        Intent intent = new Intent();
        intent.setClass(this, OddSetActivity.class);

        Bundle bundle = new Bundle();
        bundle.putString("title", title + "公司");
        bundle.putInt("type", companyId);

        intent.putExtras(bundle);
        startActivityForResult(intent, 100);
    }

    /**
     * The isrefresh extra re-requests the detail. Type 2 refreshes the analysis tab, type 3 the
     * odds tab with the given ref, and type 1 merges a schedule update into the loaded match when
     * the mids match.
     */
    public class AddAnalysisReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isFinish = intent.getBooleanExtra("isrefresh", false);
            if (isFinish) {
                messageHandler.sendEmptyMessageDelayed(9, 5);
            }

            int type = intent.getIntExtra("type", 0);
            if (type == 2) {
                messageHandler.sendEmptyMessage(10);
            } else if (type == 3) {
            	refreshRef = intent.getIntExtra("ref", 0);
				dismissProgress();
                messageHandler.sendEmptyMessage(4);
            } else if (type == 1) {
                ScheduleResponse.MessageRes.Schedule schedule = (ScheduleResponse.MessageRes.Schedule) intent.getSerializableExtra("schedule");
                if (detail != null && detail.match.mid.equals(schedule.mid)) {
                    // Only non-empty fields are copied. State is copied only when it parses below
                    // 100, so "5" is taken and "120" ignored; a non-numeric state throws
                    // NumberFormatException. Message 2 then redraws the header without rebuilding
                    // tabs.
                    if (!"".equals(schedule.hg) && schedule.hg != null) {
                        detail.match.hg = schedule.hg;
                    }
                    if (!"".equals(schedule.vg) && schedule.vg != null) {
                        detail.match.vg = schedule.vg;
                    }

                    if (!"".equals(schedule.state) && schedule.state != null && Integer.parseInt(schedule.state) < 100) {
                        detail.match.state = schedule.state;
                    }
                    if (!"".equals(schedule.start_time) && schedule.start_time != null) {
                        detail.match.start_time = schedule.start_time;
                    }
                    messageHandler.sendEmptyMessage(2);
                }
            }
        }

    }

    /**
     * On a response with data the odd detail list is stored in the OperationDataManager singleton
     * and message 111 makes the overlay update its second list; a response without data changes
     * nothing.
     */
    private void requestOddDetail(boolean refresh, final int type, final String iid) {
        OddDetailTask oddDetailTask = new OddDetailTask(this, refresh, type, iid, getMatch().mid, isLibMatch) {

            @Override
            protected void onSuccess(OddDetailResponse response) {
                if (response.data != null) {
                    OperationDataManager.getInstance().setOddDetails(response.data.detail);
                    messageHandler.sendEmptyMessage(111);
                }
            }

        };
        oddDetailTask.execute();
    }

    /**
     * Remembers the selection before fetching, so onResume can request the same odd again.
     */
    @Override
    public void onOddSelected(String iid, int type) {
        pendingOddType = type;
        pendingOddId = iid;
        requestOddDetail(true, type, iid);
    }
}
