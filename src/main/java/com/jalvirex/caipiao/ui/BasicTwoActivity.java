/*
 * Abstract base activity that puts a subclass's content view inside a common frame with a title
 * bar, a five-tab bottom bar and a loading view, assembled in interceptCreate. Every title and tab
 * view reports clicks to onClick, which sends title clicks to overridable hooks, tab clicks to
 * handleTabClick, and the rest to onViewClick. The static showBottomBar and currentTab decide the
 * bar's visibility and highlighted tab for all instances. The room-badge receiver is registered
 * lazily in onResume and released in onDestroy. handleMessage turns Alipay result codes into user
 * feedback.
 */
package com.jalvirex.caipiao.ui;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvirex.caipiao.R;
import com.jalvirex.caipiao.commons.util.NewFlagStore;
import com.jalvirex.caipiao.commons.view.BadgeView;
import com.jalvirex.caipiao.core.UserPrefs;

public abstract class BasicTwoActivity extends AbstractTwoActivity {

    /**
     * Loading view found on the inflated frame in interceptCreate and left for subclasses to
     * toggle.
     */
    protected View progressBar;
    /**
     * Static, so one value governs every instance. When false, refreshBottomBar collapses the bar
     * to GONE without touching the highlight.
     */
    public static boolean showBottomBar = false;
    /**
     * Static tab selector read by updateTabSelection. 1 goucai, 2 kaijiang, 3 square, 4 account
     * and 6 room highlight one tab, 0 and 5 highlight none, and other values change nothing.
     * Defaults to 1.
     */
    public static int currentTab = 1;
    public static int lastTab = 0;
    private LinearLayout bottomLayout;
    private View goucaiLayout;
    private View kaijiangLayout;
    private View squareLayout;
    private View roomLayout;
    private View roomRed;
    private View accountLayout;

    private ImageView goucaiImage;
    private ImageView kaijiangImage;
    private ImageView squareImage;
    private ImageView roomImage;
    private ImageView accountImage;

    private TextView goucaiText;
    private TextView kaijiangText;
    private TextView squareText;
    private TextView roomText;
    private TextView accountText;

    private LinearLayout titleLeftLayout;
    private RelativeLayout titleContentLayout;
    private LinearLayout titleRightLayout;
    private ImageView titleContentImage;
    private TextView titleRightText;
    private TextView titleRightImageText;
    private TextView titleLeftText;
    private LinearLayout titleRightImage;
    private RelativeLayout allPanel;

    /**
     * Returns true after starting the activity behind a clicked tab, or false for any other view
     * so that onClick forwards it to onViewClick. Clicking the room tab also hides the badge and
     * clears NewFlagStore.saveEnabled, so the next onResume keeps it hidden. The account tab
     * requires login through startActivityMaybeLogin.
     */
    private boolean handleTabClick(final View v) {

        boolean handled = true;
        switch (v.getId()) {
            case R.id.goucai_layout:
                startActivity(new Intent(this, MainActivity.class));
                break;
            case R.id.kaijiang_layout:
                startActivity(new Intent(this, HomeScheduleActivity.class));
                break;
            case R.id.square_layout:
                startActivity(new Intent(this, HomeSquareActivity1.class));
                break;
            case R.id.room_layout:
                startActivity(new Intent(this, ChatRoomActivity.class));
                roomBadge.hide();
                NewFlagStore.saveEnabled = false;
                break;
            case R.id.account_layout:
                startActivityMaybeLogin(new Intent(this, MyActivity.class), true, 16);
                break;
            default:
                handled = false;
        }
        return handled;
    }

    /**
     * Depends on setContentView having installed the frame, since findViewById searches it. It
     * attaches onClick to all five tabs and creates roomBadge on room_red, which onResume and the
     * receiver use afterwards.
     */
    private void initBottomViews() {

        bottomLayout = (LinearLayout) findViewById(R.id.bottom_lay);
        goucaiLayout = findViewById(R.id.goucai_layout);
        kaijiangLayout = findViewById(R.id.kaijiang_layout);
        squareLayout = findViewById(R.id.square_layout);
        accountLayout = findViewById(R.id.account_layout);
        roomLayout = findViewById(R.id.room_layout);
        roomRed = findViewById(R.id.room_red);

        goucaiImage = (ImageView) findViewById(R.id.goucai_img);
        kaijiangImage = (ImageView) findViewById(R.id.kaijiang_img);
        squareImage = (ImageView) findViewById(R.id.square_img);
        roomImage = (ImageView) findViewById(R.id.room_img);
        accountImage = (ImageView) findViewById(R.id.account_img);

        goucaiText = (TextView) findViewById(R.id.goucai_tv);
        kaijiangText = (TextView) findViewById(R.id.kaijiang_tv);
        squareText = (TextView) findViewById(R.id.square_tv);
        roomText = (TextView) findViewById(R.id.room_tv);
        accountText = (TextView) findViewById(R.id.account_tv);

        goucaiLayout.setOnClickListener(this);
        kaijiangLayout.setOnClickListener(this);
        squareLayout.setOnClickListener(this);
        roomLayout.setOnClickListener(this);
        accountLayout.setOnClickListener(this);

        roomBadge = new BadgeView(this, roomRed);
    }

    /**
     * Every select method starts with resetTabImages, so at most one tab remains green after the
     * switch.
     */
    private void updateTabSelection() {
        switch (currentTab) {
            case 0:
                resetTabImages();
                break;
            case 1:
                currentTab = 1;
                selectGoucaiTab();

                break;
            case 2:
                currentTab = 2;
                selectKaijiangTab();

                break;
            case 3:
                currentTab = 3;
                selectSquareTab();

                break;
            case 4:
                currentTab = 4;
                selectAccountTab();

                break;
            case 5:
                currentTab = 5;
                selectNoTab();

                break;
            case 6:
                currentTab = 6;
                selectRoomTab();
                break;

            default:
                break;
        }
    }

    /**
     * Any of these views may be missing from a layout, and findViewById then gives null, so each
     * listener is attached behind a null check. titleText is the inherited field later written by
     * title setters.
     */
    private void initTitleBar() {

        titleLeftLayout = (LinearLayout) findViewById(R.id.title_left_layout);

        titleRightLayout = (LinearLayout) findViewById(R.id.title_right_layout);

        titleLeftText = (TextView) findViewById(R.id.title_left_text);

        titleContentLayout = (RelativeLayout) findViewById(R.id.title_content_layout);

        titleText = (TextView) findViewById(R.id.title_content);
        titleContentImage = (ImageView) findViewById(R.id.title_content_image);

        titleRightText = (TextView) findViewById(R.id.title_right);

        titleRightImageText = (TextView) findViewById(R.id.title_right_image_lr2);

        titleRightImage = (LinearLayout) findViewById(R.id.title_right_image);

        if (titleLeftLayout != null)
            titleLeftLayout.setOnClickListener(this);

        if (titleContentLayout != null)
            titleContentLayout.setOnClickListener(this);

        if (titleRightLayout != null)
            titleRightLayout.setOnClickListener(this);
        if (titleRightImageText != null)
            titleRightImageText.setOnClickListener(this);

        if (titleContentImage != null)
            titleContentImage.setOnClickListener(this);

        if (titleRightImage != null)
            titleRightImage.setOnClickListener(this);
    }

    /**
     * By default a click on the title's left area closes the activity. Subclasses override this
     * and the empty hooks that follow to handle their title buttons.
     */
    protected void onTitleLeftClick(final View v) {

        finish();

    }

    protected void onTitleRightClick(final View v) {

    }

    protected void onTitleRightTextClick(final View v) {

    }

    protected void onTitleRightImageClick(final View v) {

    }

    /**
     * Resets all icons to their unselected drawables and all labels to grayColor. The views and
     * colors must already be set by interceptCreate.
     */
    protected void resetTabImages() {

        goucaiImage
                .setImageResource(R.drawable.btn_homepage_goucai);
        kaijiangImage
                .setImageResource(R.drawable.btn_homepage_kaijiang);
        squareImage
                .setImageResource(R.drawable.btn_homepage_guangchang);
        roomImage
                .setImageResource(R.drawable.icon_chat_un);
        accountImage
                .setImageResource(R.drawable.btn_homepage_account);
        goucaiText.setTextColor(grayColor);
        kaijiangText.setTextColor(grayColor);
        squareText.setTextColor(grayColor);
        roomText.setTextColor(grayColor);
        accountText.setTextColor(grayColor);
    }

    /**
     * Example: currentTab 1 leads here, leaving goucai green and the other four gray.
     */
    protected void selectGoucaiTab() {

        resetTabImages();
        goucaiImage
                .setImageResource(R.drawable.btn_homepage_goucai_sel);
        goucaiText.setTextColor(greenColor);

    }

    protected void selectKaijiangTab() {

        resetTabImages();
        kaijiangImage
                .setImageResource(R.drawable.btn_homepage_kaijiang_sel);

        kaijiangText.setTextColor(greenColor);

    }

    protected void selectSquareTab() {

        resetTabImages();
        squareImage
                .setImageResource(R.drawable.btn_homepage_guangchang_sel);

        squareText.setTextColor(greenColor);

    }

    protected void selectRoomTab() {

        resetTabImages();
        roomImage
                .setImageResource(R.drawable.icon_chat);
        roomText.setTextColor(greenColor);

    }

    protected void selectAccountTab() {

        resetTabImages();
        accountImage
                .setImageResource(R.drawable.btn_homepage_account_sel);
        accountText.setTextColor(greenColor);
    }

    protected void selectNoTab() {

        resetTabImages();
    }

    /**
     * Needs bottomLayout from initBottomViews. With showBottomBar false the tab selection is not
     * repainted at all.
     */
    public void refreshBottomBar() {

        if (showBottomBar) {
            bottomLayout.setVisibility(View.VISIBLE);
            updateTabSelection();

        } else {
            bottomLayout.setVisibility(View.GONE);
        }

    }

    /**
     * If login is required and UserPrefs reports no login, the intent is copied, its target is
     * swapped for LoginActivity, and tabindex is added under willgotoactivity. Otherwise the
     * intent starts as given. For example, a logged-out account tab click opens LoginActivity with
     * willgotoactivity 16.
     */
    public final void startActivityMaybeLogin(final Intent intent,
            final boolean needLogin, final int tabindex) {

        if (needLogin && !UserPrefs.isLoggedIn()) {

            Intent loginintent = new Intent(intent);
            loginintent.setClass(this, LoginActivity.class);
            loginintent.putExtra("willgotoactivity", tabindex);
            startActivity(loginintent);

        } else {
            startActivity(intent);
        }
    }

    int greenColor;
    int grayColor;
    public int currentState = -1;
    /**
     * Selects the success text for code 9000; initially true.
     */
    private boolean orderMode = true;
    String pendingText = null;

    protected void onPayFinished() {

    }

    /**
     * Delegates to the superclass before switching on msg.what, and leaves unlisted codes without
     * feedback. 8888 launches the payment thread. 9000 shows a toast chosen by orderMode and then
     * calls the onPayFinished hook, which subclasses override.
     */
    @Override
    protected void handleMessage(Message msg) {

        super.handleMessage(msg);
        switch (msg.what) {

        // 支付宝
            case 4000:// 支付失败
                showWarning("订单支付失败");
                break;
            case 8888:// 获取到支付宝参数信息
                System.out.println("---------------------------启动支付宝");
                launchPayment();
                break;
            case 9000:// 支付宝返回结果

            if (orderMode) {
                showToast("下单成功");
            } else {
                showToast("充值成功");
            }

                onPayFinished();

                break;
            case 8000:// 支付宝返回结果
                showToast("正在处理中");

                break;
            case 6001:// 支付宝返回结果
                showWarning("用户中途取消");
                break;
            case 6002:// 支付宝返回结果
                showWarning("网络连接出错");
                break;

        }
    }

    /**
     * A new AlipayStartThread, given this activity, is started for every 8888 message.
     */
    private void launchPayment() {

        // 开启支付线程
        AlipayStartThread alithread = new AlipayStartThread(this);// 支付宝线程
        alithread.start();
    }

    @Override
    public void finish() {

        super.finish();

    }

    /**
     * Checks run in order: the left, right and right-image title views by identity, the
     * right-image text by id, then the tabs. Title content layout and image clicks are matched by
     * none of these and fall through to onViewClick with subclass views.
     */
    @Override
    public void onClick(final View v) {

        if (v == titleLeftLayout)
            onTitleLeftClick(v);
        else if (v == titleRightLayout)
            onTitleRightClick(v);
        else if (v == titleRightImage)
            onTitleRightImageClick(v);
        else if (v.getId() == R.id.title_right_image_lr2) {
            onTitleRightTextClick(v);
        } else if (!handleTabClick(v)) {

            onViewClick(v);
        }

    }

    /**
     * Badge on the room tab's red marker, built in initBottomViews and toggled by onResume, tab
     * clicks and the receiver.
     */
    BadgeView roomBadge;

    /**
     * requestWindowFeature precedes setContentView, which Android requires. createContentView may
     * return null, leaving content_lay empty. Colors are read before refreshBottomBar because tab
     * painting uses them, and the title bar is wired before initViews runs. No receiver is
     * registered here. Returns true.
     */
    @Override
    boolean interceptCreate(Bundle savedInstanceState) {

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View content = LayoutInflater.from(this).inflate(
                R.layout.basic_layout, null, false);

        allPanel = (RelativeLayout) content.findViewById(R.id.allpanel);
        progressBar = content.findViewById(R.id.loadprogressbar);

        View actualContent = createContentView();
        if (actualContent != null) {
            LayoutParams params = new LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            ((LinearLayout) content.findViewById(R.id.content_lay)).addView(
                    actualContent, params);
        }

        setContentView(content);

        this.greenColor = getResources().getColor(R.color.color_bottom_green);
        this.grayColor = getResources().getColor(R.color.color_bottom_gary);

        initBottomViews();

        refreshBottomBar();

        initTitleBar();
        initViews();

        return true;
    }

    private IntentFilter intentFilter;
    protected BasicTwoActivity$MsgReceiver msgReceiver;

    @Override
    protected void onDestroy() {

        // msgReceiver is created only in onResume, so it is null if that never ran. Unregistering
        // a receiver that was never registered throws IllegalArgumentException, hence the check.
        if (msgReceiver != null)
            unregisterReceiver(msgReceiver);
        super.onDestroy();
    }

    @Override
    protected void onPause() {

        super.onPause();
    }

    @Override
    protected void onRestart() {

        super.onRestart();
    }

    @Override
    protected void onResume() {

        if (msgReceiver == null)// 只有在调用onResume的时候，msgReceiver还未初始化即为NULL，然后在下面重新注册广播。
        {
            // Once assigned, msgReceiver stays non-null, so later resumes skip this block and each
            // instance registers at most one receiver.
            msgReceiver = new BasicTwoActivity$MsgReceiver(this);
            intentFilter = new IntentFilter();
            intentFilter.addAction("com.jalvirex.caipiao.ROOMREDBROADCAST");
            registerReceiver(msgReceiver, intentFilter);
        }
        
        // A newCount of 6 always hides the badge and clears saveEnabled. Any other count shows the
        // badge only while saveEnabled is true.
        if (NewFlagStore.newCount != 6) {
            if (NewFlagStore.saveEnabled) {
                roomBadge.show();
            } else {
                roomBadge.hide();
            }
        } else {
            NewFlagStore.saveEnabled = false;
            roomBadge.hide();

        }
        super.onResume();
    }

    /**
     * Called by the receiver after it updates the badge; subclasses may override to refresh their
     * own room views.
     */
    protected void onRoomRedRefresh() {

    }

}
