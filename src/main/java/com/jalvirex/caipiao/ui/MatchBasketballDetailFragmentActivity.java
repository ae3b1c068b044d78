/*
 * Shows one basketball match: a header with teams, logos, score, status and kickoff time, up to
 * five header tabs over a ViewPager of fragments, and an odds-detail overlay. Loading runs through
 * message codes: setupViews posts 9, which runs loadDetail. A successful load posts 1, which
 * rebuilds the tabs through initTabs, or 2, which only redraws the header through showDetail. A
 * broadcast receiver feeds live score updates and refresh requests into the same codes.
 * TabStateStore key 11 marks this screen as current while it is resumed, and a pending refresh for
 * that key triggers a reload in onResume. Picking an odd runs BasketballOddDetailTask, whose items
 * reach the overlay through OperationDataManager and code 11.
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
import com.jalvirex.caipiao.commons.view.BasketballMatchDetailFragment;
import com.jalvirex.caipiao.commons.view.MatchBasketballOddFragment;
import com.jalvirex.caipiao.commons.view.OddBasketballDetailView;
import com.jalvirex.caipiao.commons.view.SquadBasketballFragment;
import com.jalvirex.caipiao.operation.OperationDataManager;
import com.jalvirex.caipiao.response.MatchBasketballOddResponse;
import com.jalvirex.caipiao.response.MatchDetailBasketballResponse;
import com.jalvirex.caipiao.response.OddDetailBasketballResponse;
import com.jalvirex.caipiao.response.ScheduleBasketball;
import com.jalvirex.caipiao.task.BasketballMatchDetailTask;
import com.jalvirex.caipiao.task.BasketballOddDetailTask;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Implements OddDetailListener so the odds overlay can report company clicks and odd selections
 * back to this activity, which opens the settings screen or loads that odd's detail.
 */
public class MatchBasketballDetailFragmentActivity extends BasicActivity implements OddBasketballDetailView.OddDetailListener {
    public static boolean sDetailLoading = false;
    private View contentView;
    private ImageLoader imageLoader;
    /**
     * The same team-icon drawable is shown while loading, for an empty URI and on failure, so a
     * logo slot is never blank; images are cached in memory and on disk.
     */
    private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
                                                                               .showImageOnFail(R.drawable.team_icon2)
                                                                               .showImageForEmptyUri(R.drawable.team_icon2)
                                                                               .showImageOnFail(R.drawable.team_icon2)
                                                                               .showImageOnLoading(R.drawable.team_icon2)
                                                                               .cacheInMemory(true)
                                                                               .cacheOnDisk(true)
                                                                               .build();
    /**
     * Either the "mid" or the "event_id" extra, whichever createContentView finds non-empty first;
     * while null, message 9 does not load anything.
     */
    private String matchId;
    /**
     * 1 when the id came from "mid", 2 when it came from "event_id"; passed to
     * BasketballMatchDetailTask with the id.
     */
    private int matchType;
    
    /**
     * Set from a non-empty result id on each successful detail load and kept across recreation
     * through onSaveInstanceState.
     */
    private String requestId;
    /**
     * Per-tab-type loaded flags read by loadCurrentTab; they start true, so the progress dialog is
     * dismissed unless something sets one of them false.
     */
    public boolean newsLoaded = true;
    public boolean dataLoaded = true;
    public boolean analyseLoaded = true;
    public boolean oddsLoaded = true;
    public boolean situationLoaded = true;
    private View titleBar;
    private LinearLayout titleLayout;
    private Button leftButton;
    private int refType;
    
    // detail view
    private TextView scoreText;
    private TextView stateText;
    private TextView timeText;
    private TextView homeNameText;
    private TextView awayNameText;
    private TextView classTab1Text;
    private TextView classTab2Text;
    private TextView classTab3Text;
    private TextView classTab4Text;
    private TextView classTab5Text;
    private TextView jcNoText;
    private TextView bdNoText;
    private ImageView homeFlag;
    private ImageView awayFlag;
    private ImageView classTab1Icon;
    private ImageView classTab2Icon;
    private ImageView classTab3Icon;
    private ImageView classTab4Icon;
    private ImageView classTab5Icon;
    private LinearLayout classTab1Layout;
    private LinearLayout classTab2Layout;
    private LinearLayout classTab3Layout;
    private LinearLayout classTab4Layout;
    private LinearLayout classTab5Layout;
    private OddBasketballDetailView oddDetailView;
    XSHProgressDialog progressDialog2 = null;
    
    /**
     * Read from the "is_lib" extra; when true, onResume and loadDetail skip the TabStateStore
     * refresh handling, and the flag is passed to both load tasks.
     */
    private boolean isLibrary;
    private AddAnalysisReceiver analysisReceiver;
    private IntentFilter receiverFilter;
    
    // tabs
    private ViewPager viewPager;
    private TabPagerAdapter pagerAdapter;
    private ArrayList<TabEntry> menuItems = new ArrayList<TabEntry>();
    private ArrayList<MatchDetailBasketballResponse.Tabs> tabs = new ArrayList<MatchDetailBasketballResponse.Tabs>();
    
    /**
     * Starts true so that the first successful detail load always rebuilds the tabs; loadDetail
     * clears it after that rebuild.
     */
    public boolean skipTabCheck = true;
    /**
     * Pager position of the page last selected by swiping or tab click, updated in onPageSelected.
     */
    public int currentPage = 0;
    public boolean isVisible = false;
    /**
     * Latest detail from the server or from a restored state; the tab builders, loadOddDetail and
     * the receiver's live updates all read or modify this object.
     */
    private MatchDetailBasketballResponse.DetailBasketball detail;
    /**
     * Last object passed to showDetail, assigned inside a lock on that object.
     */
    private MatchDetailBasketballResponse.DetailBasketball currentDetail;
    /**
     * Makes message 9 show the progress dialog explicitly only on its first run; later reloads
     * from onResume show it themselves.
     */
    private boolean firstLoad = true;
    /**
     * Tab index of the odds tab found by setupMenu (the last one if several); used to look up the
     * odds fragment for result forwarding.
     */
    private int oddMenuIndex;
    /**
     * The odd index and key last chosen in the overlay; onResume uses them to reload that odd's
     * detail while the overlay is still open.
     */
    private int oddIndex;
    private String oddKey;
    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            int what = message.what;

            super.handleMessage(message);

        }
    };
    
    /**
     * Switches on codes that this class sends through messageHandler: 9 loads the detail, 1
     * rebuilds the tabs, 2 redraws the header, 4 forwards a refresh to the odds fragment, 11
     * refreshes the overlay. There is no case for 10 here, so that code gets only the handling in
     * super.onMessage.
     */
    @Override
    protected void onMessage(Message message) {
        super.onMessage(message);
        switch (message.what) {
        // Code 9 does nothing until createContentView has picked a match id.
        case 9: {
            if(matchId != null) {
                if(firstLoad) {
                    progressDialog2.show();
                    firstLoad = false;
                }
                loadDetail(false, matchId);
            }
            break;
        }
        // Header-only redraw, used when the tab set is unchanged or after a live update from the
        // receiver.
        case 2: {
            showDetail(detail);
            break;
        }
        case 1: {
            initTabs();
            break;
        }
        // Relays the broadcast's "ref" value, stored in refType by the receiver, to the odds
        // fragment as arg1 of a what=3 message on that fragment's own handler.
        case 4: {
        	Message msgAdd = MatchBasketballOddFragment.getInstance(oddMenuIndex).getHandler().obtainMessage();
            msgAdd.what = 3;
            msgAdd.arg1 = refType;
        	MatchBasketballOddFragment.getInstance(oddMenuIndex).getHandler().sendMessage(msgAdd);
            break;
        }
        // Posted by loadOddDetail after it hands the new items to OperationDataManager, so the
        // overlay redraws from that data.
        case 11: {
            oddDetailView.refreshMarginList();
            break;
        }
        default:
            break;
        }
    }
    
    /**
     * Creates the progress dialog and restores requestId and detail from a saved state, then posts
     * code 9 with a 5 ms delay so that the first load runs from the message loop rather than
     * inside this setup call.
     */
    @Override
    public void setupViews(Bundle savedInstanceState) {
        progressDialog2 = XSHProgressDialog.show(this, null, "正在加载，请稍等", false, true);
        // Returning false leaves every key, back included, to the dialog's default handling.
        progressDialog2.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return false;
            }
        });
        if (savedInstanceState != null) {
            requestId = savedInstanceState.getString("request_id");
            detail = (MatchDetailBasketballResponse.DetailBasketball) savedInstanceState
                                                                      .getSerializable("detail");
        }
        messageHandler.sendEmptyMessageDelayed(9, 5);
    }
    
    /**
     * Saves the request id and the whole detail object; detail must stay Serializable for this
     * putSerializable call to work.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("request_id", requestId);
        outState.putSerializable("detail", detail);
        super.onSaveInstanceState(outState);
    }
    
    @Override
    protected void onButtonClick(View v) {
        
    }
    
    /**
     * Reads the match id from the intent, inflates the layout, binds every header view and
     * registers the broadcast receiver, which onDestroy unregisters.
     */
    @Override
    public View createContentView() {
        String mid=this.getIntent().getStringExtra("mid");
        String event_id=this.getIntent().getStringExtra("event_id");
        
        System.out.println("-------mid-------"+mid);
        System.out.println("-------event_id-------"+event_id);
        isLibrary=getIntent().getBooleanExtra("is_lib", false);
        // "".equals(null) is false, so a null mid gets past the first test and is then rejected by
        // the null check. Example: mid null and event_id "77" gives matchId "77" with matchType 2.
        if((!"".equals(mid)) &&( mid !=null)){
        	matchType=1;
        	matchId=mid;
        } else if((!"".equals(event_id)) &&( event_id !=null)){
        	matchId=event_id;
        	matchType=2;
        }
        contentView = LayoutInflater.from(this).inflate(R.layout.match_basketball_detail, null, false);
        //detail view
        titleBar = contentView.findViewById(R.id.title_bar);
        titleLayout = (LinearLayout) contentView.findViewById(R.id.title);
        leftButton = (Button) contentView.findViewById(R.id.titile_left_button);
        scoreText = (TextView) contentView.findViewById(R.id.match_detail_title_score);
        stateText = (TextView) contentView.findViewById(R.id.match_detail_title_state);
        timeText = (TextView) contentView.findViewById(R.id.match_detail_title_time);
        homeNameText = (TextView) contentView.findViewById(R.id.match_detail_title_vn);
        awayNameText = (TextView) contentView.findViewById(R.id.match_detail_title_hn);
        classTab1Text = (TextView) contentView.findViewById(R.id.match_detail_class1_tv);
        classTab2Text = (TextView) contentView.findViewById(R.id.match_detail_class2_tv);
        classTab3Text = (TextView) contentView.findViewById(R.id.match_detail_class3_tv);
        classTab4Text = (TextView) contentView.findViewById(R.id.match_detail_class4_tv);
        classTab5Text = (TextView) contentView.findViewById(R.id.match_detail_class5_tv);
        jcNoText = (TextView) contentView.findViewById(R.id.jc_no);
        bdNoText = (TextView) contentView.findViewById(R.id.bd_no);
        homeFlag = (ImageView) contentView.findViewById(R.id.match_detail_title_vflag);
        awayFlag = (ImageView) contentView.findViewById(R.id.match_detail_title_hflag);
        classTab1Icon = (ImageView) contentView.findViewById(R.id.match_detail_class1_iv);
        classTab2Icon = (ImageView) contentView.findViewById(R.id.match_detail_class2_iv);
        classTab3Icon = (ImageView) contentView.findViewById(R.id.match_detail_class3_iv);
        classTab4Icon = (ImageView) contentView.findViewById(R.id.match_detail_class4_iv);
        classTab5Icon = (ImageView) contentView.findViewById(R.id.match_detail_class5_iv);
        classTab1Layout = (LinearLayout) contentView.findViewById(R.id.match_detail_class1);
        classTab2Layout = (LinearLayout) contentView.findViewById(R.id.match_detail_class2);
        classTab3Layout = (LinearLayout) contentView.findViewById(R.id.match_detail_class3);
        classTab4Layout = (LinearLayout) contentView.findViewById(R.id.match_detail_class4);
        classTab5Layout = (LinearLayout) contentView.findViewById(R.id.match_detail_class5);
        oddDetailView = (OddBasketballDetailView) contentView.findViewById(R.id.odd_detail);
        
        // backClickListener finishes the activity only when the clicked view has the left-button
        // id.
        leftButton.setOnClickListener(backClickListener);
        
        imageLoader = ImageLoader.getInstance();
        
        analysisReceiver = new AddAnalysisReceiver();
        receiverFilter = new IntentFilter();
        receiverFilter.addAction("com.jalvirex.caipiao.BasketballADDANALYSIS");
        // From API 33 the receiver must declare its export state. It is kept private to this app
        // there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.registerReceiver(analysisReceiver, receiverFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.registerReceiver(analysisReceiver, receiverFilter);
        }
        return contentView;
    }
    
    /**
     * Returns the id from the latest successful detail response, or from the restored state.
     */
    public String getRequestId() {
        return requestId;
    }
    
    public boolean isLib() {
        return isLibrary;
    }
    
    private int currentTabIndex = 0;
    
    /**
     * Dismisses the dialog when all five loaded flags are true, or when the flag for the type of
     * the tab at currentTabIndex is true. It needs detail with a tab at that index;
     * currentTabIndex is set only in setupViewPager.
     */
    public void loadCurrentTab() {
        if (newsLoaded && dataLoaded && analyseLoaded && oddsLoaded && situationLoaded) {
            dismissProgress();
        }
        if ("data".equals(detail.tabs.get(currentTabIndex).type)) {
            if (dataLoaded) {
                dismissProgress();
            }
        } else if ("analyse".equals(detail.tabs.get(currentTabIndex).type)) {
            if (analyseLoaded) {
                dismissProgress();
            }
        } else if ("odds".equals(detail.tabs.get(currentTabIndex).type)) {
            if (oddsLoaded) {
                dismissProgress();
            }
        } else if ("situation".equals(detail.tabs.get(currentTabIndex).type)) {
            if (situationLoaded) {
                dismissProgress();
            }
        } else if ("news".equals(detail.tabs.get(currentTabIndex).type)) {
            if (newsLoaded) {
                dismissProgress();
            }
        }
        
    }
    
    /**
     * Passes everything straight to the overlay, with this activity as its listener, so later
     * company clicks and odd selections come back to onCompanyClick and onOddSelected.
     */
    public void updateOddDetail(String vn, String hn, int time, int companyId, int oddType, boolean hasSet,
            MatchBasketballOddResponse.BasketballOdd data) {
        oddDetailView.show(vn, hn, time, companyId, oddType, hasSet, data, this);
    }
    
    /**
     * Writes a fixed label for each tab type into the header slot matching the tab's index.
     * Indices 5 and up have no slot and are skipped, and an unknown type leaves that slot's label
     * unchanged; for example, tabs [odds, data] put the odds label in slot 1 and the data label in
     * slot 2.
     */
    private void setClassTabTitles() {
        for (int i = 0; i < detail.tabs.size(); i++) {
            if ("data".equals(detail.tabs.get(i).type)) {
                if (i == 0) {
                    classTab1Text.setText("数据");
                } else if (i == 1) {
                    classTab2Text.setText("数据");
                } else if (i == 2) {
                    classTab3Text.setText("数据");
                } else if (i == 3) {
                    classTab4Text.setText("数据");
                } else if (i == 4) {
                    classTab5Text.setText("数据");
                }
            } else if ("analyse".equals(detail.tabs.get(i).type)) {
                if (i == 0) {
                    classTab1Text.setText("分析");
                } else if (i == 1) {
                    classTab2Text.setText("分析");
                } else if (i == 2) {
                    classTab3Text.setText("分析");
                } else if (i == 3) {
                    classTab4Text.setText("分析");
                } else if (i == 4) {
                    classTab5Text.setText("分析");
                }
            } else if ("odds".equals(detail.tabs.get(i).type)) {
                if (i == 0) {
                    classTab1Text.setText("赔率");
                } else if (i == 1) {
                    classTab2Text.setText("赔率");
                } else if (i == 2) {
                    classTab3Text.setText("赔率");
                } else if (i == 3) {
                    classTab4Text.setText("赔率");
                } else if (i == 4) {
                    classTab5Text.setText("赔率");
                }
            } else if ("situation".equals(detail.tabs.get(i).type)) {
                if (i == 0) {
                    classTab1Text.setText("赛况");
                } else if (i == 1) {
                    classTab2Text.setText("赛况");
                } else if (i == 2) {
                    classTab3Text.setText("赛况");
                } else if (i == 3) {
                    classTab4Text.setText("赛况");
                } else if (i == 4) {
                    classTab5Text.setText("赛况");
                }
            } else if ("news".equals(detail.tabs.get(i).type)) {
                if (i == 0) {
                    classTab1Text.setText("资讯");
                } else if (i == 1) {
                    classTab2Text.setText("资讯");
                } else if (i == 2) {
                    classTab3Text.setText("资讯");
                } else if (i == 3) {
                    classTab4Text.setText("资讯");
                } else if (i == 4) {
                    classTab5Text.setText("资讯");
                }
            }
        }
    }
    
    /**
     * Builds one page entry per data, odds or situation tab, giving each fragment its tab index,
     * then replaces the adapter and closes the odds overlay so it does not stay over the new
     * pages.
     */
    private void setupMenu() {
        menuItems.clear();
        for (int i = 0; i < detail.tabs.size(); i++) {
            if ("data".equals(detail.tabs.get(i).type)) {
                menuItems.add(createMenuItem(MenuType.DataMenu, BasketballMatchDetailFragment.newInstance(i)));
            } else if ("analyse".equals(detail.tabs.get(i).type)) {
                // no page is added for this tab type
            } else if ("odds".equals(detail.tabs.get(i).type)) {
                menuItems.add(createMenuItem(MenuType.OddMenu, MatchBasketballOddFragment.newInstance(i)));
                // Remembered so that code 4 and onActivityResult can find this fragment through
                // MatchBasketballOddFragment.getInstance.
                oddMenuIndex = i;
            } else if ("situation".equals(detail.tabs.get(i).type)) {
                menuItems.add(createMenuItem(MenuType.SquadMenu, SquadBasketballFragment.newInstance(i)));
            } else if ("news".equals(detail.tabs.get(i).type)) {
                // no page is added for this tab type
            }
        }
        pagerAdapter = new TabPagerAdapter(this.getSupportFragmentManager(), menuItems);
        oddDetailView.hideWithAnimation();
        oddDetailView.setVisibility(View.GONE);
    }
    
    private TabEntry createMenuItem(MenuType type, Fragment fragment) {
        TabEntry e = new TabEntry();
        e.menuType = type;
        e.fragment = fragment;
        return e;
    }
    
    /**
     * Attaches the adapter, then opens the tab flagged acitve == 1, recording its index in
     * currentTabIndex. If several tabs are flagged, the last one wins: flags [0, 1, 1] end on
     * index 2.
     */
    private void setupViewPager(View v) {
        viewPager = (ViewPager) v.findViewById(R.id.vPager);
        // A limit of 4 keeps up to five pages alive, one per header slot, so switching tabs does
        // not recreate fragments.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setAdapter(pagerAdapter);
        for (int i = 0; i < detail.tabs.size(); i++) {
            if (detail.tabs.get(i).acitve == 1) {
                viewPager.setCurrentItem(i);
                updateTabColors(i);
                currentTabIndex = i;
            }
        }
        viewPager.addOnPageChangeListener(new TabPageChangeListener());
    }
    
    /**
     * Pairs a page kind with the fragment instance already created for it.
     */
    public class TabEntry implements Serializable {
        private static final long serialVersionUID = -5411699789349419853L;
        
        public MenuType menuType;
        public Fragment fragment;
    }
    
    /**
     * Serves the prebuilt fragments from the entry list in list order; initTabs creates a new
     * adapter every time the tabs are rebuilt.
     */
    public class TabPagerAdapter extends FragmentStatePagerAdapter {
        private ArrayList<TabEntry> items;
        
        public TabPagerAdapter(FragmentManager fm, ArrayList<TabEntry> items) {
            super(fm);
            this.items = items;
        }
        
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }
        
        @Override
        public Fragment getItem(int position) {
            return items.get(position).fragment;
        }
        
        @Override
        public int getCount() {
            return items.size();
        }
        
        /**
         * No titles are returned, because the header slots show the tab labels instead.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            return null;
        }
    }
    
    public enum MenuType {
        InformationMenu, SquadMenu, DataMenu, AnalysisMenu, OddMenu
    }
    
    /**
     * Keeps the header highlight in step with swipes and closes the odds overlay when a scroll
     * settles.
     */
    public class TabPageChangeListener implements ViewPager.OnPageChangeListener {
        
        @Override
        public void onPageScrollStateChanged(int index) {
            // Runs only when scrolling has stopped, so the overlay is closed once per page change
            // rather than on every scroll frame.
            if (index == ViewPager.SCROLL_STATE_IDLE) {
                oddDetailView.hideWithAnimation();
                oddDetailView.setVisibility(View.GONE);
            }
            
        }
        
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
            
        }
        
        /**
         * Updates currentPage and the highlight; currentTabIndex is left unchanged.
         */
        @Override
        public void onPageSelected(int index) {
            currentPage = viewPager.getCurrentItem();
            updateTabColors(currentPage);
        }
        
    }
    
    /**
     * Bound to each of the five header slots with a fixed position from 0 to 4.
     */
    public class TabClickListener implements View.OnClickListener {
        private int position = 0;
        
        public TabClickListener(int position) {
            this.position = position;
        }
        
        @Override
        public void onClick(View v) {
            // The highlight changes at once, while the overlay close and the page switch are
            // posted to run after the current click has been handled.
            updateTabColors(position);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    oddDetailView.hideWithAnimation();
                    oddDetailView.setVisibility(View.GONE);
                    viewPager.setCurrentItem(position);
                }
            });
        }
    }
    
    /**
     * Highlights the slot at position and resets the other four; a position outside 0 to 4 leaves
     * all five reset.
     */
    private void updateTabColors(int position) {
        if (position == 0) {
            classTab1Text.setTextColor(getResources().getColor(R.color.color_518f5e));
            classTab1Icon.setBackgroundColor(getResources().getColor(R.color.color_518f5e));
        } else {
            classTab1Text.setTextColor(getResources().getColor(R.color.color_bottom_gary));
            classTab1Icon.setBackgroundColor(getResources().getColor(R.color.color_F5F4F3));
        }
        if (position == 1) {
            classTab2Text.setTextColor(getResources().getColor(R.color.color_518f5e));
            classTab2Icon.setBackgroundColor(getResources().getColor(R.color.color_518f5e));
        } else {
            classTab2Text.setTextColor(getResources().getColor(R.color.color_bottom_gary));
            classTab2Icon.setBackgroundColor(getResources().getColor(R.color.color_F5F4F3));
        }
        if (position == 2) {
            classTab3Text.setTextColor(getResources().getColor(R.color.color_518f5e));
            classTab3Icon.setBackgroundColor(getResources().getColor(R.color.color_518f5e));
        } else {
            classTab3Text.setTextColor(getResources().getColor(R.color.color_bottom_gary));
            classTab3Icon.setBackgroundColor(getResources().getColor(R.color.color_F5F4F3));
        }
        if (position == 3) {
            classTab4Text.setTextColor(getResources().getColor(R.color.color_518f5e));
            classTab4Icon.setBackgroundColor(getResources().getColor(R.color.color_518f5e));
        } else {
            classTab4Text.setTextColor(getResources().getColor(R.color.color_bottom_gary));
            classTab4Icon.setBackgroundColor(getResources().getColor(R.color.color_F5F4F3));
        }
        if (position == 4) {
            classTab5Text.setTextColor(getResources().getColor(R.color.color_518f5e));
            classTab5Icon.setBackgroundColor(getResources().getColor(R.color.color_518f5e));
        } else {
            classTab5Text.setTextColor(getResources().getColor(R.color.color_bottom_gary));
            classTab5Icon.setBackgroundColor(getResources().getColor(R.color.color_F5F4F3));
        }
    }
    
    /**
     * Runs BasketballMatchDetailTask for the match. Code 0 stores the result and picks a full tab
     * rebuild (1) or a header redraw (2); code -100 shows the server message and closes the
     * screen; any other code changes nothing.
     */
    private void loadDetail(boolean jump, String mid) {
    	
        new BasketballMatchDetailTask(this, jump, mid, matchType,isLib()) {
            @Override
            protected void onSuccess(MatchDetailBasketballResponse result) {
                if (result.code == 0) {
                	// Clears the pending refresh for key 11 and marks its state, so onResume does
                	// not reload again for the same request.
                	if(TabStateStore.needsRefresh(11) && !isLibrary) {
                		TabStateStore.setPendingTabs(false);
                		TabStateStore.setState(11, 1);
                	}
                    if (result.data.id != null && !"".equals(result.data.id)) {
                        requestId = result.data.id;
                    }
                    detail = result.data;
                    // The first load, or a change in the number or order of tab types, needs new
                    // pages; otherwise only the header values change.
                    if (skipTabCheck || tabsChanged(detail)) {
                        messageHandler.sendEmptyMessage(1);
                        skipTabCheck = false;
                    } else {
                        messageHandler.sendEmptyMessage(2);
                    }
                } else if (result.code == -100) {
                    Toast.makeText(MatchBasketballDetailFragmentActivity.this, result.message, Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
            
            @Override
            protected void showLoadingView() {
                dismissProgress();
            }
            
        }.execute();
    }
    
    // true when the given tabs differ from the ones currently shown, by type and order
    private boolean tabsChanged(MatchDetailBasketballResponse.DetailBasketball detail) {
        // Compares sizes first; then compares types slot by slot. Example: shown [data, odds] and
        // new [odds, data] differ at index 0, so the result is true.
        if (detail.tabs.size() != tabs.size()) {
            return true;
        }
        for (int i = 0; i < tabs.size(); i++) {
            if (!TextUtils.equals(tabs.get(i).type, detail.tabs.get(i).type)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Copies the tabs for later tabsChanged checks, then sets labels, builds pages and the pager,
     * shows one header slot per tab up to five, wires the click listeners and draws the header.
     */
    private void initTabs() {
        tabs.clear();
        tabs.addAll(detail.tabs);
        setClassTabTitles();
        setupMenu();
        setupViewPager(contentView);
        
        if (detail.tabs.size() > 0) {
            classTab1Layout.setVisibility(View.VISIBLE);
        }
        if (detail.tabs.size() > 1) {
            classTab2Layout.setVisibility(View.VISIBLE);
        }
        if (detail.tabs.size() > 2) {
            classTab3Layout.setVisibility(View.VISIBLE);
        }
        if (detail.tabs.size() > 3) {
            classTab4Layout.setVisibility(View.VISIBLE);
        }
        if (detail.tabs.size() > 4) {
            classTab5Layout.setVisibility(View.VISIBLE);
        }
        // All five slots get listeners; hidden slots cannot be clicked, so only the visible ones
        // take effect.
        classTab1Layout.setOnClickListener(new TabClickListener(0));
        classTab2Layout.setOnClickListener(new TabClickListener(1));
        classTab3Layout.setOnClickListener(new TabClickListener(2));
        classTab4Layout.setOnClickListener(new TabClickListener(3));
        classTab5Layout.setOnClickListener(new TabClickListener(4));
        showDetail(detail);
    }
    
    View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.titile_left_button:
                finish();
                break;
            default:
                break;
            }
        }
    };
    
    /**
     * Sets the header from the detail: the score as away then home, the status through
     * LiveMatchUtil, the formatted match time, both logos and both team names.
     */
    public void showDetail(MatchDetailBasketballResponse.DetailBasketball detail) {
        synchronized (detail) {
            currentDetail = detail;
        }
        scoreText.setText(detail.away_score + ":" + detail.home_score);
        LiveMatchUtil.applyStatus(this, detail.status, detail.remain_time, stateText, 0);
        timeText.setText(TimeFormatter.formatTime(detail.match_time));
        imageLoader.displayImage(detail.home_pic, homeFlag, imageOptions);
        imageLoader.displayImage(detail.away_pic, awayFlag, imageOptions);
        
        homeNameText.setText(detail.home_name);
        awayNameText.setText(detail.away_name);
        if(detail.event_no != null && !detail.event_no.equals("")) {
            bdNoText.setText(detail.event_no);
            bdNoText.setVisibility(View.GONE);
        } else {
            bdNoText.setVisibility(View.GONE);
        }
    }
    
    /**
     * Adds the measured heights of the title bar and title layout to the status bar height plus
     * one pixel; measured heights are 0 until a layout pass has run.
     */
    public int getTitleHeight() {
        return titleBar.getMeasuredHeight() + titleLayout.getMeasuredHeight() + getStatusBarHeight() + 1;
    }
    
    public int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform's own dimension by name; 0 is returned when the id is not found.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }
    
    /**
     * Safe to call more than once and after onDestroy, because of the null check.
     */
    public void dismissProgress() {
        if (progressDialog2 != null) {
            progressDialog2.dismiss();
        }
    }
    
    /**
     * Returns null before the first load; loadOddDetail reads its id with no null check, so odds
     * must not be loaded before the detail is.
     */
    public MatchDetailBasketballResponse.DetailBasketball getDetail() {
        if (detail != null) {
            return detail;
        }
        return null;
    }
    
    /**
     * When key 11 has a pending refresh and this is not a library view, reopens the dialog, posts
     * a reload and reloads the open odd overlay. The key is then marked as the current tab while
     * this screen is in front.
     */
    @Override
    protected void onResume() {
    	if(TabStateStore.needsRefresh(11) && !isLibrary) {
    		progressDialog2.show();
    		messageHandler.sendEmptyMessageDelayed(9, 5);
    		
    		if(oddDetailView != null && oddDetailView.isShowing()) {
    			loadOddDetail(true, oddIndex, oddKey);
    		}
    	}
    	TabStateStore.currentTab = 11;
        super.onResume();
    }
    
    @Override
    protected void onPause() {
    	// -1 marks that no tab holds key 11 while this screen is paused.
    	TabStateStore.currentTab = -1;
        super.onPause();
    }
    
    /**
     * Results, including the settings screen opened with request code 100, go to the odds fragment
     * first; then the overlay refreshes its odds.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        MatchBasketballOddFragment.getInstance(oddMenuIndex).onActivityResult(requestCode, resultCode, data);
        if (oddDetailView != null) {
            oddDetailView.refreshOdds();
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
        super.onStop();
    }
    
    /**
     * Unregisters the receiver registered in createContentView and drops the dialog;
     * dismissProgress checks for null, so later calls are harmless.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(analysisReceiver);
        dismissProgress();
        progressDialog2 = null;
        isVisible = false;
    }
    
    /**
     * Listens for the app-internal action. "isrefresh" triggers a reload, type 3 forwards the ref
     * value to the odds fragment, and type 1 merges a live schedule update into detail.
     */
    public class AddAnalysisReceiver extends BroadcastReceiver {
        
        @Override
        public void onReceive(Context context, Intent intent) {
        	boolean isRefresh=intent.getBooleanExtra("isrefresh",false);
        	if(isRefresh){
        		 messageHandler.sendEmptyMessageDelayed(9, 5);
        	}
            int type = intent.getIntExtra("type", 0);
            if (type == 2) {
                 messageHandler.sendEmptyMessage(10);
            } else if (type == 3) {
            	refType = intent.getIntExtra("ref", 0);
                dismissProgress();
                messageHandler.sendEmptyMessage(4);
            }else if (type == 1) {
            	// Applied only once a detail is loaded and only when the schedule has the same id.
            	// Each non-empty field replaces the stored value, and a status is taken only when
            	// below 100; for example, status "2" is applied but "100" is ignored.
            	ScheduleBasketball sb=(ScheduleBasketball)intent.getSerializableExtra("schedule");
            	if(detail!=null){
            		if(detail.id.equals(sb.id)){
            			if(sb.id !=null && !"".equals(sb.id)){
                			detail.id=sb.id;
                		}
                		if(sb.match_time !=null && !"".equals(sb.match_time)){
                			detail.match_time=sb.match_time;
                		}
                		if(sb.remain_time !=null && !"".equals(sb.remain_time)){
                			detail.remain_time=sb.remain_time;
                		}
                		if(sb.status !=null && !"".equals(sb.status)){
                			if(Integer.parseInt(sb.status)<100){
                				detail.status=Integer.parseInt(sb.status);
                			}
                			
                		}
                		if(sb.home_name !=null && !"".equals(sb.home_name)){
                			detail.home_name=sb.home_name;
                		}
                		if(sb.away_name !=null && !"".equals(sb.away_name)){
                			detail.away_name=sb.away_name;
                		}
                		if(sb.home_score !=null && !"".equals(sb.home_score)){
                			detail.home_score=sb.home_score;
                		}
                		if(sb.away_score !=null && !"".equals(sb.away_score)){
                			detail.away_score=sb.away_score;
                		}
                		if(sb.event_no !=null && !"".equals(sb.event_no)){
                			detail.event_no=sb.event_no;
                		}
                		// Redraws the header from the merged detail without reloading it from the
                		// server.
                		messageHandler.sendEmptyMessage(2);
            		}
            	}
            }
        }
    }
    
    /**
     * Back first closes an open odds overlay; only when it is closed or absent does back leave the
     * screen.
     */
    @Override
    public void onBackPressed() {
        if (oddDetailView != null) {
            if (oddDetailView.isShowing()) {
                oddDetailView.hideWithAnimation();
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

	/**
	 * Opens the company settings screen with the company name plus a fixed suffix as its title;
	 * the result returns through onActivityResult with request code 100.
	 */
	@Override
	public void onCompanyClick(String name, int type) {
		Intent intent = new Intent();
		intent.setClass(this, OddBasketballSetActivity.class);
		Bundle bd = new Bundle();
		bd.putString("title", name + "公司");
		bd.putInt("type", type);
		intent.putExtras(bd);
		startActivityForResult(intent, 100);
		
	}

	/**
	 * Stores the selection so onResume can reload it, then loads it at once.
	 */
	@Override
	public void onOddSelected(String key, int index) {
		oddIndex = index;
		oddKey = key;
		loadOddDetail(true, index, key);
	}
	
	/**
	 * Loads the odd detail for the current match id. Only a non-null data payload is passed on:
	 * its items go to the OperationDataManager singleton, and code 11 tells the overlay to redraw
	 * from them.
	 */
	private void loadOddDetail(boolean jump, int type, String key) {
		new BasketballOddDetailTask(this, jump, type, key, getDetail().id, isLibrary) {
			
			@Override
			protected void onSuccess(OddDetailBasketballResponse result) {
				if(result.data != null) {
					OperationDataManager.getInstance().setStringLists(result.data.items);
					messageHandler.sendEmptyMessage(11);
				}
			}
		}.execute();
	}
}
