/*
 * Runs the chat room screen, a two-page ViewPager: page 0 is a pull-to-refresh room list and page
 * 1 is a message page, with tab labels, indicators and badges that follow currentTab.
 * createContentView builds these views and must run before initViews, which uses viewPager and
 * roomListView to pick the start page, attach RoomListAdapter and register a receiver that reloads
 * rooms on the room list broadcast. refreshRoomState copies LotteryCache's rooms into the adapter
 * and shows badges from NewFlagStore flags. Static AppConfig flags record whether a tab has
 * loaded, so onResume either fetches or only redraws; onDestroy clears those flags and the cached
 * rooms. onTitleSet starts a UnionPay payment whose result is parsed in onActivityResult.
 */
package com.jalvirex.caipiao.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;
import com.jalvirex.caipiao.R;
import com.jalvirex.caipiao.adapter.RoomListAdapter;
import com.jalvirex.caipiao.commons.dialog.CustomDialogBuilder;
import com.jalvirex.caipiao.commons.log.AppLogger;
import com.jalvirex.caipiao.commons.util.DensityUtils;
import com.jalvirex.caipiao.commons.util.NewFlagStore;
import com.jalvirex.caipiao.commons.view.BadgeView;
import com.jalvirex.caipiao.core.AppConfig;
import com.jalvirex.caipiao.core.UserPrefs;
import com.jalvirex.caipiao.data.LotteryCache;
import com.jalvirex.caipiao.response.RoomListResponse.RoomResponse;

import java.util.ArrayList;
import java.util.List;

public class ChatRoomActivity extends BasicActivity{
    private View listPage, messagePage;


    private TextView allTabView, winTabView;

    private ImageView allSelectIcon, openSelectIcon;

    private LinearLayout unionLayout,systemLayout,matchLayout;
    private BadgeView matchBadge;
    LinearLayout tipLayout;
    private LinearLayout roomRedLayout;
    BadgeView roomBadge2;


    /**
     * Taken from the "isrefersh" extra of the starting intent, of onNewIntent and of results 1 and
     * 2 in onActivityResult; false when the extra is missing.
     */
    private boolean needRefresh = false;
    /**
     * Page index from the "flag" extra, 0 when absent; initViews moves the pager to it.
     */
    private int startPage = 0;

    PullToRefreshListView roomListView;

    private List<View> pageViews;

    ViewPager viewPager;
    /**
     * Starts at 0; every switch below treats 1 as the message page and any other value as the room
     * list tab.
     */
    int currentTab = 0;

    private IntentFilter intentFilter;
    private MsgReceiver msgReceiver2;

    private DisplayImageOptions displayOptions;
    private List<RoomResponse> rooms;
    private RoomListAdapter roomAdapter;
    private Bitmap bitmap = null;
    BadgeView unionBadge;



    /**
     * Pulling is allowed only from the top, and the refresh listener gets the same list view so it
     * can target it.
     */
    private void setupRoomList(PullToRefreshListView roomListView) {
        roomListView.setOnItemClickListener(new ChatRoomItemClickListener(this));
        roomListView.setMode(Mode.PULL_FROM_START);
        roomListView.setOnRefreshListener(new ChatRoomRefreshListener(this, roomListView));
    }

    // Reloads the room list whenever the room list broadcast arrives
    protected class MsgReceiver extends BroadcastReceiver {

        public MsgReceiver(){

        }

        /**
         * Reloads unconditionally, without the loading indicator and into roomListView, whichever
         * tab is showing.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            System.out.println("------onReceive---------");
            int tab = currentTab;
            loadRooms(false, roomListView);

        }

    }


    /**
     * A new ChatRoomRoomListCallback is built on each call; showLoading and the target list are
     * passed through to it.
     */
    public void loadRooms(boolean showLoading, PullToRefreshListView target){
        ChatRoomRoomListCallback task = new ChatRoomRoomListCallback(this,this,showLoading, target);
        task.execute();
    }


    private void initDisplayOptions() {

        // Caches in memory and on disk, applies EXIF orientation, draws with a 90 px corner radius
        // and adds no load delay.
        displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).considerExifParams(true).displayer(new RoundedBitmapDisplayer(90)).delayBeforeLoading(0).build();
    }

    /**
     * Shows or hides the badge on the message page's room_red layout from the system red flag.
     */
    private void updateMessageBadge() {
        if(NewFlagStore.isSystemRedFlag()){
            roomBadge2.show();
        }else{
            roomBadge2.hide();
        }
    }

    /**
     * Marks the current page as loaded. Tab 1 sets chatRoomFlagTab1 and every other tab sets
     * chatRoomFlagOthers. Both are static, so they outlive the activity until clearLoadedFlags clears
     * them.
     */
    final void initTitleBar() {
        switch (currentTab) {
            case 1:
                AppConfig.chatRoomFlagTab1 = true;
                break;
            default:
                AppConfig.chatRoomFlagOthers = true;
                break;
        }
    }

    private void clearLoadedFlags() {
        AppConfig.chatRoomFlagTab1 = false;
        AppConfig.chatRoomFlagOthers = false;
    }

    /**
     * Reads the flag initTitleBar sets for the current tab: tab 1 uses chatRoomFlagTab1 and every
     * other tab shares chatRoomFlagOthers.
     */
    private boolean isTabLoaded() {
        boolean result = false;
        switch (currentTab) {
            case 1:
                result = AppConfig.chatRoomFlagTab1;
                break;
            default:
                result = AppConfig.chatRoomFlagOthers;
                break;
        }
        return result;
    }

    /**
     * Tab 1 gives the open indicator color_518f5e and the all indicator color_ffffff; any other
     * tab swaps the two.
     */
    final void updateImageTabs() {
        switch (currentTab) {
            case 1:
                allSelectIcon.setImageDrawable(this.getResources().getDrawable(R.color.color_ffffff));
                openSelectIcon.setImageDrawable(this.getResources().getDrawable(R.color.color_518f5e));
                break;
            default:
                allSelectIcon.setImageDrawable(this.getResources().getDrawable(R.color.color_518f5e));
                openSelectIcon.setImageDrawable(this.getResources().getDrawable(R.color.color_ffffff));
                break;
        }
    }

    /**
     * Same rule as updateImageTabs: color_518f5e marks the label of the selected tab and
     * color_bottom_gary the other.
     */
    final void updateTextTabs() {
        switch (currentTab) {
            case 1:
                allTabView.setTextColor(getResources().getColor(R.color.color_bottom_gary));
                winTabView.setTextColor(getResources().getColor(R.color.color_518f5e));
                break;
            default:
                allTabView.setTextColor(getResources().getColor(R.color.color_518f5e));
                winTabView.setTextColor(getResources().getColor(R.color.color_bottom_gary));
                break;
        }
    }

    @Override
    public void onTitleSet(Activity activity, String tn){
        // Hands tn to the UnionPay plugin with mode "00"; the outcome arrives in onActivityResult
        // as the pay_result extra.
        UPPayAssistEx.startPayByJAR(activity, PayActivity.class, null, null,tn, "00");
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        setTitleLeftVisibility(View.INVISIBLE);
        setTitleRightImageVisibility(View.INVISIBLE);
        setTitleContentRes(R.string.chat_room);
        startPage = getIntent().getIntExtra("flag", 0);
        // viewPager and roomListView are assigned in createContentView, so this method must run
        // after it.
        viewPager.setCurrentItem(startPage);

        needRefresh = getIntent().getBooleanExtra("isrefersh", false);
        initDisplayOptions();

        roomAdapter = new RoomListAdapter(this);
        roomListView.setAdapter(roomAdapter);

        // Registered here and unregistered in onDestroy, so each instance pairs one registration
        // with one removal.
        msgReceiver2 = new MsgReceiver();
        intentFilter = new IntentFilter();
        intentFilter.addAction("com.jalvirex.caipiao.ROOMLISTBROADCAST");
        registerReceiver(msgReceiver2, intentFilter);
    }


    @Override
	protected void handleMessage(Message msg) {
		super.handleMessage(msg);
		// Message 0 ends the pull-to-refresh animation, but only on the room list tab, since page
		// 1 has no refreshable list.
		switch (msg.what) {
		case 0:
			switch (currentTab) {
			case 1:
                break;
            default:
                roomListView.onRefreshComplete();
                break;
            }
            break;
        }
	}

    private void refreshRoomState(int type) {
        updateMessageBadge();
        // Rebinds the adapter to whatever list LotteryCache holds, then redraws it.
        rooms = LotteryCache.getInstance().getRooms();
        roomAdapter.bindRooms(rooms);
        roomAdapter.notifyDataSetChanged();
        // Checks flag type 1 against the rooms. With initialTab at 1, as createContentView sets
        // it, a new union room does not show unionBadge; newFlagEnabled is set false instead, so
        // later calls skip this check.
        if (NewFlagStore.hasNewRoomFlag(LotteryCache.getInstance().getRooms(),
                1) && NewFlagStore.newFlagEnabled) {
            if (initialTab != 1) {
                unionBadge.show();
            } else {
                NewFlagStore.newFlagEnabled = false;
            }
        }
        // Flag type 2 shows matchBadge unless initialTab is 2, in which case showNewEnabled is
        // switched off.
        if (NewFlagStore.hasNewRoomFlag(LotteryCache.getInstance().getRooms(),
                2) && NewFlagStore.showNewEnabled) {
            if (initialTab != 2) {
                matchBadge.show();
            } else {
                NewFlagStore.showNewEnabled = false;
            }
        }
        // System red flag: systemBadge shows unless initialTab is 3, in which case redDotEnabled
        // is switched off.
        if (NewFlagStore.isSystemRedFlag() && NewFlagStore.redDotEnabled) {
            if (initialTab != 3) {
                systemBadge.show();
            } else {
                NewFlagStore.redDotEnabled = false;
            }
        }

    }

    BadgeView systemBadge;

    @Override
    protected void onViewClick(View view){
        switch(view.getId()){
            default:
                break;
        }
    }

    @Override
    protected void onTitleRightImageClick(View v){
    	openWebPage(this,"帮助信息", "http://app.example/v1.0/help/help?type=chat");
    }

    @Override
    public View createContentView() {
        // Base-class fields are set before inflating; NewFlagStore.newCount is set to 6 here and
        // again in onResume.
        bottomVisible = true;
        tabIndex = 6;
        NewFlagStore.newCount=6;
        initialTab=1;
        View contentView = LayoutInflater.from(this).inflate(R.layout.room, null);
        // Runs first because it creates viewPager and roomListView, which initViews later needs.
        handleBottomClick(contentView);
        initTabBadges(contentView);
        initImageTabs(contentView);
        initTextTabs(contentView);
        return contentView;
    }

    private void initTextTabs(View contentView) {
        allTabView = (TextView) contentView.findViewById(R.id.lottery_order_status_all_select_view);
        winTabView = (TextView) contentView.findViewById(R.id.lottery_order_status_win_select_view);
        updateTextTabs();
        allTabView.setOnClickListener(new ChatRoomTabClickListener(this, 0));
        winTabView.setOnClickListener(new ChatRoomTabClickListener(this, 1));
    }

    private void initImageTabs(View contentView) {
        allSelectIcon = (ImageView) contentView.findViewById(R.id.lottery_order_status_all_select);
        openSelectIcon = (ImageView) contentView.findViewById(R.id.lottery_order_status_open_select);
        updateImageTabs();
    }

    private void initTabBadges(View contentView) {
        unionLayout = (LinearLayout) contentView.findViewById(R.id.union);
        unionBadge = new BadgeView(this,unionLayout);
        unionBadge.setOffset(unionLayout.getWidth()/4, unionBadge.dpToPx(4));
        matchLayout = (LinearLayout) contentView.findViewById(R.id.match);
        matchBadge = new BadgeView(this, matchLayout);
        matchBadge.setOffset(matchLayout.getWidth()/4, matchBadge.dpToPx(4));
        systemLayout = (LinearLayout) contentView.findViewById(R.id.system);
        systemBadge = new BadgeView(this, systemLayout);
        systemBadge.setOffset(systemLayout.getWidth()/4, systemBadge.dpToPx(4));
    }

    private void handleBottomClick(View contentView) {
        viewPager = (ViewPager) contentView.findViewById(R.id.vPager);
        //存放View
        pageViews = new ArrayList<>();
        LayoutInflater mLi = getLayoutInflater();
        listPage = mLi.inflate(R.layout.diff_view1, null);
        messagePage = mLi.inflate(R.layout.room_message_item, null);
        roomListView = ((PullToRefreshListView) listPage.findViewById(R.id.mylottery_userinfo_order_list1));
        // Configures pulling and item clicks on the freshly found list before it is added to the
        // pager.
        setupRoomList(roomListView);
        roomRedLayout = (LinearLayout) messagePage.findViewById(R.id.room_red);
        tipLayout = (LinearLayout)messagePage.findViewById(R.id.my_tip);
        roomBadge2 = new BadgeView(this,roomRedLayout);
        // Offsets the message badge 2 dp horizontally and 0 vertically from its anchor.
        roomBadge2.setOffset(DensityUtils.dpToPx(2,this),0);
        tipLayout.setOnTouchListener(new ChatRoomTouchListener(this));
        // Page order sets the tab indices: index 0 is the room list and index 1 the message page,
        // the same values passed to ChatRoomTabClickListener.
        pageViews.add(listPage);
        pageViews.add(messagePage);

        viewPager.setAdapter(new ChatRoomPagerAdapter(this, pageViews));
        viewPager.setCurrentItem(currentTab);
        viewPager.setOnPageChangeListener(new ChatRoomPageChangeListener(this));
    }

    @Override
	protected void onPayFinished() {
		super.onPayFinished();
		
	}

    @Override
    protected void refreshViews() {
        // Room state is redrawn before the base class refreshes its own views.
        refreshRoomState(currentTab);
        super.refreshViews();
    }


    // 支付重载操作
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        AppLogger.log("ChatRoomActivity...onActivityResult");
        // On RESULT_OK, request 1 updates needRefresh and finishes the screen if the user is not
        // logged in, then falls through to the payment check below; request 2 updates needRefresh
        // and returns.
        if (resultCode == Activity.RESULT_OK) {
        	if(requestCode==1){
        		needRefresh=data.getBooleanExtra("isrefersh", false);
				if(!UserPrefs.isLoggedIn()){
					finish();
				}
        	}else if (requestCode==2){
        		needRefresh=data.getBooleanExtra("isrefersh", false);
        		return;
        	}
        }

        // Without result data there is nothing to parse, so no dialog is shown.
        if (data == null) {
            return;
        }

        // 解析 银联sdk 回传数据
        Bundle bundle = data.getExtras();
        String pay_result = bundle.getString("pay_result");

        String msg="";
		// "success" (case-insensitive) goes to checkPayStatus with no dialog; "fail" and "cancel"
		// each get their own message. Any other non-empty value keeps msg at its initial value and
		// still shows the dialog.
		if ( !TextUtils.isEmpty(pay_result)) {
	        if(pay_result.equalsIgnoreCase("success")){
	        	checkPayStatus(payMethod,"UnionPayMobileApp");
	     		return;
	        }else if(pay_result.equalsIgnoreCase("fail")){
	        	 msg = "支付失败！";
	        }else if(pay_result.equalsIgnoreCase("cancel")){
	        	 msg = "用户取消了支付";
	        }
			CustomDialogBuilder dialog = new CustomDialogBuilder(this);
			dialog.setMessage(msg);
			dialog.setHasCustomTitle(true);
			dialog.setNegativeButton("确定", new ChatRoomDismissListener(this));
			dialog.create().show();
		}
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registration from initViews, then clears the static loaded flags and the
        // shared room list, so the next instance's onResume fetches again.
        unregisterReceiver(msgReceiver2);
        clearLoadedFlags();
        LotteryCache.getInstance().getRooms().clear();
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        AppLogger.log("ChatRoomActivity...onNewIntent");
        // Only needRefresh is updated here; the list is not reloaded.
        needRefresh = intent.getBooleanExtra("isrefersh", false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppLogger.log("ChatRoomActivity...onPause");
    }

    @Override
    protected void onResume() {
        // Set before super.onResume(), matching the value createContentView assigns.
        NewFlagStore.newCount = 6;
        super.onResume();
        AppLogger.log("ChatRoomActivity...onResume");
        // If the tab has not loaded, only the room list tab fetches, with the loading indicator
        // shown; if it has loaded, cached rooms are redrawn without a fetch.
        if (!isTabLoaded()) {
            switch (currentTab) {
                case 1:
                    break;
                default:
                    loadRooms(true, roomListView);
                    break;
            }
        } else {
            refreshRoomState(currentTab);
        }
    }

    @Override
	protected void onStop() {
		super.onStop();
		AppLogger.log("ChatRoomActivity...onStop");
	}
}
