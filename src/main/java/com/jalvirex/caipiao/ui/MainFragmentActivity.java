/*
 * Hosts the app's five bottom tabs and swaps one fragment per tab inside R.id.content. switchTab
 * does each switch: it records the tab here and in TabStateStore, hides every fragment that
 * exists, then adds the chosen one on first use or shows it, and highlights its icon and label.
 * The static instance lets other screens reach this activity and forward calls to the purchase and
 * result fragments. A private receiver for room chat broadcasts shows or hides a badge on the room
 * tab using NewFlagStore flags. Double taps on three tabs send "doubleClick" broadcasts, and the
 * back key closes a drawer first, then needs a second press to leave.
 */
package com.jalvirex.caipiao.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvirex.caipiao.R;
import com.jalvirex.caipiao.commons.log.Logger;
import com.jalvirex.caipiao.commons.util.NewFlagStore;
import com.jalvirex.caipiao.commons.util.TabStateStore;
import com.jalvirex.caipiao.commons.view.BadgeView;
import com.jalvirex.caipiao.commons.view.DoubleClickListener;
import com.jalvirex.caipiao.core.UserSession;
import com.jalvirex.caipiao.operation.OperationDataManager;
import com.jalvirex.caipiao.response.RoomMessageResponse;

@SuppressLint("NewApi")
public class MainFragmentActivity extends BasicActivity implements View.OnClickListener {

    /**
     * Set in setupViews and cleared in onDestroy, so it is null before setup and after
     * destruction; callers of getInstance must check for null.
     */
    private static MainFragmentActivity instance;

    /**
     * switchTab dereferences these views and the image views below, so bindViews must have run
     * before setupViews calls switchTab.
     */
    private TextView goucaiTv, kaijiangTv, squareTv, roomTv, accountTv;
    private LinearLayout bottomPrompt;
    private ImageView goucaiImg, kaijiangImg, squareImg, roomImg, accountImg;

    /**
     * Each tab fragment is created on first selection and then kept. Null means it was never added
     * or was removed by resetFragment or removeAccountFragment; hideFragments skips nulls.
     */
    private MainTicketFragment purchaseFragment;
    private DaySchedulePagerFragment resultFragment;
    private SquareFragment squareFragment;
    private RoomChatFragment roomFragment;
    private MyFragment accountFragment;

    private  FragmentManager fragmentManager;
    /**
     * Reassigned by every switch or removal, so it only ever refers to the transaction most
     * recently begun.
     */
    private FragmentTransaction transaction;

    /**
     * Tab index 0 to 4 for the purchase, result, square, room and account fragments, or -1 before
     * the first switch. previousTab keeps the value held before the last completed switch.
     */
    public int currentTab = -1;
    public int previousTab = -1;

    private int selectedColor, normalColor;

    //房间聊天
    private MessageReceiver receiver;
    /**
     * Created and registered once in setupViews, unregistered in onDestroy.
     */
    private IntentFilter filter;
    private BadgeView badgeView;

    /**
     * Time in milliseconds of the last back press that showed the exit toast. It starts at 0, so
     * the first press always shows the toast.
     */
    private long lastBackTime;
    private View goucaiLayout,kaijiangLayout,squareLayout,accountLayout,roomLayout,roomRed;

    public static MainFragmentActivity getInstance(){
        return instance;
    }

    @Override
    protected void onMessage(Message message){
        super.onMessage(message);
    }

    @Override
    public void setupViews(Bundle savedInstanceState) {
        instance = this;
        // Each tab's own layout brings its title bar: the shared one stays hidden here.
        findViewById(R.id.title_top).setVisibility(View.GONE);
        selectedColor = this.getResources().getColor(R.color.color_bottom_green);
        normalColor = this.getResources().getColor(R.color.color_bottom);
        fragmentManager = this.getSupportFragmentManager();
        // After recreation the tab saved under "selectNumber" is reopened. currentTab is assigned
        // first, so previousTab ends up equal to the restored tab.
        if (savedInstanceState != null) {
            currentTab = savedInstanceState.getInt("selectNumber");
            switchTab(currentTab);
        } else {
            switchTab(0);
        }
        if(receiver == null){
            receiver = new MessageReceiver();
            filter = new IntentFilter();
            filter.addAction("com.jalvirex.caipiao.ROOMBROADCAST");
            // From API 33 the receiver is registered as not exported, so broadcasts sent by other
            // apps are not delivered to it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(receiver, filter);
            }
        }
    }

    @Override
    public View createContentView() {
        // The view is inflated with no parent and bound before it is returned, so the fields are
        // ready when setupViews runs.
        View v =  LayoutInflater.from(this).inflate(R.layout.activity_main, null, false);
        this.bindViews(v);
        return v;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Read back in setupViews to restore the same tab.
        outState.putInt("selectNumber", currentTab);
        super.onSaveInstanceState(outState);
    }

    private void bindViews(View v) {
        goucaiLayout = v.findViewById(R.id.goucai_layout);
        kaijiangLayout = v.findViewById(R.id.kaijiang_layout);
        squareLayout = v.findViewById(R.id.square_layout);
        accountLayout = v.findViewById(R.id.account_layout);
        roomLayout = v.findViewById(R.id.room_layout);
        roomRed = v.findViewById(R.id.room_red);
        goucaiImg = (ImageView) v.findViewById(R.id.goucai_img);
        kaijiangImg = (ImageView) v.findViewById(R.id.kaijiang_img);
        squareImg = (ImageView) v.findViewById(R.id.square_img);
        roomImg = (ImageView) v.findViewById(R.id.room_img);
        accountImg = (ImageView) v.findViewById(R.id.account_img);
        goucaiTv = (TextView) v.findViewById(R.id.goucai_tv);
        kaijiangTv = (TextView) v.findViewById(R.id.kaijiang_tv);
        squareTv = (TextView) v.findViewById(R.id.square_tv);
        roomTv = (TextView) v.findViewById(R.id.room_tv);
        accountTv = (TextView) v.findViewById(R.id.account_tv);
        bottomPrompt = (LinearLayout) v.findViewById(R.id.bottom_prompt);
        // An empty click listener makes the prompt clickable, so taps on it are consumed instead
        // of reaching the views behind it.
        bottomPrompt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // Single taps on every tab go to onClick.
        goucaiLayout.setOnClickListener(this);
        kaijiangLayout.setOnClickListener(this);
        squareLayout.setOnClickListener(this);
        roomLayout.setOnClickListener(this);
        accountLayout.setOnClickListener(this);

        // The badge sits on roomRed. onClick, onResume and MessageReceiver are its only callers of
        // show and hide.
        badgeView = new BadgeView(this,roomRed);
        badgeView.setOffset(0,3);

        // A double tap on the purchase tab broadcasts doubleClick=true to eight separate actions,
        // leaving each listening screen to react on its own.
        goucaiLayout.setOnTouchListener(new DoubleClickListener(
                new DoubleClickListener.OnDoubleClickCallback() {
                    @Override
                    public void onDoubleClick() {
                        Intent i = new Intent("com.jalvirex.caipiao.MainMix");
                        i.putExtra("doubleClick", true);
                        sendBroadcast(i);
                        /**************竞足****************/
                        Intent i1 = new Intent("com.jalvirex.caipiao.MainGoals");
                        i1.putExtra("doubleClick", true);
                        sendBroadcast(i1);
                        Intent i2 = new Intent("com.jalvirex.caipiao.MainHalf");
                        i2.putExtra("doubleClick", true);
                        sendBroadcast(i2);
                        Intent i3 = new Intent("com.jalvirex.caipiao.MainScore");
                        i3.putExtra("doubleClick", true);
                        sendBroadcast(i3);
                        Intent i4 = new Intent("com.jalvirex.caipiao.MainBD");
                        i4.putExtra("doubleClick", true);
                        sendBroadcast(i4);
                        /**************竞篮****************/
                        Intent i5 = new Intent("com.jalvirex.caipiao.MainBasketballMix");
                        i5.putExtra("doubleClick", true);
                        sendBroadcast(i5);
                        Intent i6 = new Intent("com.jalvirex.caipiao.MainBasketballDXF");
                        i6.putExtra("doubleClick", true);
                        sendBroadcast(i6);
                        Intent i7 = new Intent("com.jalvirex.caipiao.MainBasketSFC");
                        i7.putExtra("doubleClick", true);
                        sendBroadcast(i7);
                    }
                }));

        // A double tap on the result tab notifies two receivers. The room and account tabs have no
        // double-tap handler.
        kaijiangLayout.setOnTouchListener(new DoubleClickListener(
                new DoubleClickListener.OnDoubleClickCallback() {
                    @Override
                    public void onDoubleClick() {
                        Intent i = new Intent("com.jalvirex.caipiao.RECEIVER");
                        i.putExtra("doubleClick", true);
                        sendBroadcast(i);
                        Intent i2 = new Intent("com.jalvirex.caipiao.BaskRECEIVER");
                        i2.putExtra("doubleClick", true);
                        sendBroadcast(i2);
                    }
                }));
        squareLayout.setOnTouchListener(new DoubleClickListener(
                new DoubleClickListener.OnDoubleClickCallback() {
                    @Override
                    public void onDoubleClick() {
                        Intent i = new Intent("com.jalvirex.caipiao.SQUARE");
                        i.putExtra("doubleClick", true);
                        sendBroadcast(i);
                    }
                }));

    }

    @Override
    protected void onButtonClick(View v) {

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.log("MainFragmentActivity---onNewIntent");
        // The intent is handled only if the purchase fragment exists. reloadTab(0) drops the
        // account fragment and moves to tab 0 before the intent is passed on; when
        // purchaseFragment is null the intent is ignored.
        if (purchaseFragment != null) {
            reloadTab(0);
            this.purchaseFragment.handleIntent(intent);
        }

    }

    @Override
    public void onClick(View v) {
        // Each case switches only when the tab is not already current, so tapping the selected tab
        // does not commit a needless transaction.
        int id = v.getId();
        switch (id) {
            case R.id.goucai_layout:
                if (currentTab != 0)
                    switchTab(0);
                break;
            case R.id.kaijiang_layout:
                if (currentTab != 1)
                    switchTab(1);
                break;
            case R.id.square_layout:
                if (currentTab != 2)
                    switchTab(2);
                break;
            case R.id.room_layout:
                // Opening the room tab counts as reading: the badge is hidden and
                // NewFlagStore.saveEnabled is cleared, which onResume also checks.
                if (currentTab != 3){
                    badgeView.hide();
                    NewFlagStore.saveEnabled = false;
                    switchTab(3);
                }
                break;
            case R.id.account_layout:
                if (currentTab != 4)
                    switchTab(4);
                break;
        }
    }

    /**
     * Every case runs the same order: update previousTab, currentTab and TabStateStore, begin one
     * transaction, hide all fragments, highlight the tab, then add or show its fragment.
     * commitAllowingStateLoss lets the commit run after state was saved, for example from
     * onNewIntent or the receiver, but such a change can be lost if the activity is later
     * restored.
     */
    private void switchTab(int tab) {
        switch (tab) {
            case 0:// 购彩
                previousTab = currentTab;
                currentTab = 0;
                TabStateStore.setTab(0);
                TabStateStore.currentTab = 0;
                transaction = fragmentManager.beginTransaction();
                resetTabsNormal();
                hideFragments(transaction);
                this.selectPurchaseTab();
                if (purchaseFragment == null) {
                    purchaseFragment = new MainTicketFragment();
                    transaction.add(R.id.content, purchaseFragment);

                } else {

                    transaction.show(purchaseFragment);
                }
                transaction.commitAllowingStateLoss();
                break;
            case 1:// 开奖
                previousTab = currentTab;
                currentTab = 1;
                TabStateStore.setTab(1);
                TabStateStore.currentTab = 1;
                transaction = fragmentManager.beginTransaction();
                this.resetTabsNormal();
                hideFragments(transaction);
                this.selectResultTab();
                if (resultFragment == null) {
                    resultFragment = new DaySchedulePagerFragment();
                    // Only the result fragment is added with a tag, "game", so it can be looked up
                    // through the FragmentManager.
                    transaction.add(R.id.content, resultFragment,"game");
                } else {
                    transaction.show(resultFragment);
                }
                transaction.commitAllowingStateLoss();
                break;
            case 2:// 广场
                previousTab = currentTab;
                currentTab = 2;
                TabStateStore.setTab(2);
                TabStateStore.currentTab = 2;
                transaction = fragmentManager.beginTransaction();
                this.resetTabsNormal();
                hideFragments(transaction);
                this.selectSquareTab();
                if (squareFragment == null) {
                    squareFragment = new SquareFragment();
                    transaction.add(R.id.content, squareFragment);
                } else {
                    transaction.show(squareFragment);
                }
                transaction.commitAllowingStateLoss();
                break;
            case 3:// 房间
                previousTab = currentTab;
                currentTab = 3;
                TabStateStore.setTab(3);
                TabStateStore.currentTab = 3;
                transaction = fragmentManager.beginTransaction();
                this.resetTabsNormal();
                hideFragments(transaction);
                this.selectRoomTab();
                if (roomFragment == null) {
                    roomFragment = new RoomChatFragment();
                    transaction.add(R.id.content, roomFragment);
                } else {
                    transaction.show(roomFragment);
                }
                transaction.commitAllowingStateLoss();
                break;
            case 4:// 我的
                // When no user is logged in, LoginActivity starts with willgotoactivity=16 and
                // nothing else changes: currentTab, TabStateStore and the bar keep their previous
                // values.
                if (!UserSession.isLoggedIn()) {
                    Intent i = new Intent();
                    i.setClass(this, LoginActivity.class);
                    i.putExtra("willgotoactivity", 16);
                    this.startActivity(i);
                } else {
                    previousTab = currentTab;
                    currentTab = 4;
                    TabStateStore.setTab(4);
                    TabStateStore.currentTab = 4;
                    this.resetTabsNormal();
                    transaction = fragmentManager.beginTransaction();
                    hideFragments(transaction);
                    this.selectAccountTab();
                    if (accountFragment == null) {
                        accountFragment = new MyFragment();
                        transaction.add(R.id.content, accountFragment);
                    } else {
                        transaction.show(accountFragment);
                    }
                    transaction.commitAllowingStateLoss();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 重设底部tab为没选中状态
     */
    private void resetTabsNormal() {
        // Sets the same resources and colours as setTabsDefaultState. Each switch therefore clears
        // the bar twice: once here and again in the select method.
        this.goucaiImg.setImageResource(R.drawable.btn_homepage_goucai);
        this.kaijiangImg.setImageResource(R.drawable.btn_homepage_kaijiang);
        this.squareImg.setImageResource(R.drawable.btn_homepage_guangchang);
        this.roomImg.setImageResource(R.drawable.icon_chat_un);
        this.accountImg.setImageResource(R.drawable.btn_homepage_account);
        this.goucaiTv.setTextColor(this.normalColor);
        this.kaijiangTv.setTextColor(this.normalColor);
        this.squareTv.setTextColor(this.normalColor);
        this.roomTv.setTextColor(this.normalColor);
        this.accountTv.setTextColor(this.normalColor);
    }

    /**
     * 重设底部tab为默认状态
     */
    private void setTabsDefaultState() {
        this.goucaiImg.setImageResource(R.drawable.btn_homepage_goucai);
        this.kaijiangImg.setImageResource(R.drawable.btn_homepage_kaijiang);
        this.squareImg.setImageResource(R.drawable.btn_homepage_guangchang);
        this.roomImg.setImageResource(R.drawable.icon_chat_un);
        this.accountImg.setImageResource(R.drawable.btn_homepage_account);
        this.goucaiTv.setTextColor(this.normalColor);
        this.kaijiangTv.setTextColor(this.normalColor);
        this.squareTv.setTextColor(this.normalColor);
        this.roomTv.setTextColor(this.normalColor);
        this.accountTv.setTextColor(this.normalColor);
    }

    /**
     * Each select method clears all five tabs and then highlights one. The room tab swaps
     * icon_chat_un for icon_chat, while the others use a _sel drawable.
     */
    private void selectResultTab() {
        this.setTabsDefaultState();
        this.kaijiangImg.setImageResource(R.drawable.btn_homepage_kaijiang_sel);
        this.kaijiangTv.setTextColor(this.selectedColor);
    }

    private void selectPurchaseTab() {
        this.setTabsDefaultState();
        this.goucaiImg.setImageResource(R.drawable.btn_homepage_goucai_sel);
        this.goucaiTv.setTextColor(this.selectedColor);
    }

    private void selectSquareTab() {
        this.setTabsDefaultState();
        this.squareImg.setImageResource(R.drawable.btn_homepage_guangchang_sel);
        this.squareTv.setTextColor(this.selectedColor);
    }

    private void selectRoomTab() {
        this.setTabsDefaultState();
        this.roomImg.setImageResource(R.drawable.icon_chat);
        this.roomTv.setTextColor(this.selectedColor);
    }

    private void selectAccountTab() {
        this.setTabsDefaultState();
        this.accountImg.setImageResource(R.drawable.btn_homepage_account_sel);
        this.accountTv.setTextColor(this.selectedColor);
    }

    /**
     * 隐藏fragment
     */
    private void hideFragments(FragmentTransaction transaction) {
        // This also hides the fragment about to be shown. Transaction operations run in order, so
        // the show that switchTab adds afterwards leaves that fragment visible.
        if (purchaseFragment != null) {
            transaction.hide(purchaseFragment);
        }
        if (resultFragment != null) {
            transaction.hide(resultFragment);
        }
        if (squareFragment != null) {
            transaction.hide(squareFragment);
        }
        if (accountFragment != null) {
            transaction.hide(accountFragment);
        }
        if (roomFragment != null) {
            transaction.hide(roomFragment);
        }
    }

    /**
     * 删除个人中心页面
     */
    private void removeAccountFragment(int tab) {
        // The account fragment is dropped unless the target is tab 4, so the next visit to that
        // tab creates a fresh MyFragment. For example, reloadTab(0) removes it, while reloadTab(4)
        // keeps it and just shows it.
        if (accountFragment != null && tab != 4) {
            transaction = fragmentManager.beginTransaction();
            transaction.remove(accountFragment).commitAllowingStateLoss();
            accountFragment = null;
        }
    }

    @Override
    protected void onResume() {
        // Off the room tab, the badge follows NewFlagStore.saveEnabled. On the room tab the flag
        // is cleared and the badge hidden, matching onClick.
        if(currentTab != 3) {
            if (NewFlagStore.saveEnabled)
                badgeView.show();
            else
                badgeView.hide();
        } else {
            NewFlagStore.saveEnabled = false;
            badgeView.hide();
        }
        super.onResume();
    }

    @Override
    protected void onPause(){
        // TabStateStore.currentTab is -1 while paused, and only switchTab sets it again.
        // TabStateStore.setTab keeps the last chosen tab.
        TabStateStore.currentTab = -1;
        super.onPause();
    }

    @Override
    protected void onInitData() {
        // Refreshes the room chat through its static instance only when that fragment exists.
        // MessageReceiver calls this after every broadcast it receives.
        if(RoomChatFragment.instance != null) {
            RoomChatFragment.instance.refresh();
        }
    }

    @Override
    protected void onPayFinished() {
        super.onPayFinished();
        // Passes a finished payment to the account screen only while its static instance exists.
        if(MyFragment.instance != null){
            MyFragment.instance.onPaySuccess();
        }
    }

    /**重新加载tab*/
    public void reloadTab(int tab){
        // Removal comes before the switch, so a target other than 4 leaves no account fragment
        // behind.
        removeAccountFragment(tab);
        switchTab(tab);
    }

    public void resetFragment(int tab) {
        // Only tabs 0 and 1 are rebuilt: the fragment is removed in its own transaction and
        // nulled, so switchTab adds a new instance. Any other value just switches tab.
        if (tab == 0) {
            if (purchaseFragment != null) {
                transaction = fragmentManager.beginTransaction();
                transaction.remove(purchaseFragment).commitAllowingStateLoss();
                purchaseFragment = null;
            }
        }
        if (tab == 1) {
            if (resultFragment != null) {
                transaction = fragmentManager.beginTransaction();
                transaction.remove(resultFragment).commitAllowingStateLoss();
                resultFragment = null;
            }
        }
        switchTab(tab);
    }

    /**
     * Each forwarding method does nothing when its fragment has not been created yet.
     */
    public void showLeagueFilter() {
        if (resultFragment != null) {
            resultFragment.showLeagueFilter();
        }
    }

    public void showBasketLeagueFilter() {
        if (resultFragment != null) {
            resultFragment.showBasketLeagueFilter();
        }
    }

    public void setResultTitle(String title) {
        if (resultFragment != null) {
            resultFragment.setTitle(title);
        }
    }

    public String getResultKeyword() {
        // Returns an empty string until the result tab has been opened.
        return resultFragment != null ? resultFragment.getDateText() : "";
    }

    public void setPurchaseChecked(boolean checked) {
        if (purchaseFragment != null) {
            purchaseFragment.refreshPlayList(checked);
        }
    }

    public void setPurchaseMode(boolean hasAdded, int chip) {
        if (purchaseFragment != null) {
            purchaseFragment.refreshPageFragments(hasAdded, chip);
        }
    }

    public void setPurchaseEnabled(boolean enabled) {
        if (purchaseFragment != null) {
            purchaseFragment.setEnabledState(enabled);
        }
    }

    public void refreshPurchase() {
        if (purchaseFragment != null) {
            purchaseFragment.onRefreshRequested();
        }
    }

    @Override
    protected void onStop() {
        // The tab is recorded through markStopped only when isAppForeground reports false, so
        // moving to another screen of this app does not record it.
        if (!this.isAppForeground()) {
            TabStateStore.markStopped(this.currentTab);
        }
        super.onStop();
    }

    @Override
    protected void onDestroy(){
        // Clears the shared square list and drops the static instance, so getInstance returns null
        // afterwards.
        OperationDataManager.getInstance().getSquares().clear();
        unregisterReceiver(receiver);
        instance = null;
        super.onDestroy();
    }

    /**
     * 房间聊天信息接收广播
     */
    private class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // For "message", the serialized MessageResponse decides the badge. Off the room tab, a
            // sender of "0" shows the badge only if isSystemRedFlag is set; any other sender shows
            // it only if isShown(to, "is_new_flag") holds, and this path never hides it. On the
            // room tab the flag is cleared and the badge hidden.
            if ("message".equals(intent.getStringExtra("type"))) {
                RoomMessageResponse.MessageResponse messageResponse = (RoomMessageResponse.MessageResponse) intent
                        .getSerializableExtra("messageResponse");
                if (currentTab != 3){
                    if("0".equals(messageResponse.from)){
                        if(NewFlagStore.isSystemRedFlag()) badgeView.show();
                    } else {
                        if(NewFlagStore.isShown(messageResponse.to,"is_new_flag")){
                            badgeView.show();
                        }
                    }
                } else {
                    NewFlagStore.saveEnabled = false;
                    badgeView.hide();
                }
            } else if ("isNew".equals(intent.getStringExtra("type"))) {
                // "isNew" shows the badge with no further check unless the room tab is current.
                // Any other type changes no badge state but still triggers the refresh below.
                if (currentTab != 3){
                    badgeView.show();
                } else {
                    NewFlagStore.saveEnabled = false;
                    badgeView.hide();
                }
            }
            onInitData();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed, since result stays true. The purchase drawer is tried
        // only on tab 0, and the result drawer only on tab 1 when the first did not close.
        boolean result = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            boolean purchaseDrawerHandled = false;
            if (currentTab == 0 && this.purchaseFragment != null) {
                purchaseDrawerHandled = this.purchaseFragment.closeDrawer();
            }
            boolean resultDrawerHandled = false;
            if (!purchaseDrawerHandled && currentTab == 1 && this.resultFragment != null) {
                resultDrawerHandled = this.resultFragment.closeDrawerIfOpen();
            }
            if (!purchaseDrawerHandled && !resultDrawerHandled) {
                // With no drawer closed, back needs two presses within 2000 ms. A press at 10,000
                // ms shows the toast; a press at 11,500 ms is 1,500 ms later, so the task moves to
                // the back without finishing the activity. A press at 12,500 ms would instead show
                // the toast again and reset lastBackTime.
                if (System.currentTimeMillis() - lastBackTime > 2 * 1000) {
                    Toast.makeText(this, "轻点两次退出足彩通", Toast.LENGTH_SHORT).show();
                    lastBackTime = System.currentTimeMillis();
                } else {
                    this.moveTaskToBack(false);
                }
            }
        } else {
            // Other keys get the base class behaviour and its return value.
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
}
