/*
 * Abstract base activity that wraps each subclass's content view in a shared frame built in
 * interceptCreate: a title bar, a five-entry bottom tab bar and a loading view. Every title and
 * tab view reports clicks to onClick, which routes title clicks to overridable hooks, tab clicks
 * to handleTabClick, and anything else to onViewClick. The bar's visibility and highlighted tab
 * come from the static showBottomBar and currentTab, so all instances share them and
 * refreshBottomBar repaints from them. A receiver registered at creation and the onResume check
 * keep the room badge in step with NewFlagStore, and handleMessage turns Alipay result codes into
 * toasts or warnings.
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
import com.jalvirex.caipiao.commons.util.CommonUtils;
import com.jalvirex.caipiao.commons.util.NewFlagStore;
import com.jalvirex.caipiao.commons.view.BadgeView;
import com.jalvirex.caipiao.core.UserPrefs;

public abstract class BasicEnvelopeActivity extends AbstractEnvelopeActivity {

	/**
	 * Loading indicator taken from the inflated basic_layout frame in interceptCreate and left to
	 * subclasses to show or hide.
	 */
	protected View progressBar;
	/**
	 * Shared by every instance of this class. When false, refreshBottomBar hides the whole bottom
	 * bar and leaves the tab highlight as it was.
	 */
	public static boolean showBottomBar = false;
	/**
	 * Selected tab, shared across instances and read by updateTabSelection: 0 clears all
	 * highlights, 1 goucai, 2 kaijiang, 3 square, 4 account, 5 none, 6 room. Any other value
	 * leaves the bar unchanged.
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
	 * Starts the screen for whichever bottom tab was clicked and returns true, or returns false
	 * for any other view so that onClick hands it to onViewClick. The room tab also hides the
	 * badge and clears NewFlagStore.saveEnabled, which keeps onResume from showing the badge
	 * again. The account tab goes through startActivityMaybeLogin with login required.
	 */
	private boolean handleTabClick(View v) {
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
			startActivityMaybeLogin(new Intent(this, MyActivity.class), true,
					16);
			break;
		default:
			handled = false;
		}
		return handled;
	}

	/**
	 * Must run after setContentView, because each lookup searches the installed frame. It binds
	 * every tab to onClick and builds roomBadge on the room_red view, which onResume and the
	 * receiver later show and hide.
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
	 * Each select method first resets all five tabs to gray, so exactly one tab ends up
	 * highlighted, or none for 0 and 5.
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
	 * Title views are optional, and a lookup returns null when the layout lacks that view, so a
	 * listener is attached only to views that exist. titleText is the inherited field that
	 * setTitleText writes to.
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

	protected final void setTitleRes(int title) {
		setTitleText(getString(title));
	}

	/**
	 * Does nothing when the layout has no title view. Otherwise the text first goes through
	 * CommonUtils.ellipsize with a limit of 9.
	 */
	protected final void setTitleText(String title) {
		if (titleText != null)
			titleText.setText(CommonUtils.ellipsize(title, 9));
	}

	public final void setTitleRightVisibility(int visibility) {
		if (titleRightLayout != null)
			titleRightLayout.setVisibility(visibility);
	}

	/**
	 * Default for the title's left area is to close this activity. Subclasses override this and
	 * the empty right-side hooks below to react to their own title buttons.
	 */
	protected void onTitleLeftClick(View v) {
		finish();
	}

	protected void onTitleRightClick(View v) {

	}

	protected void onTitleRightTextClick(View v) {

	}

	protected void onTitleRightImageClick(View v) {

	}

	/**
	 * Returns every tab icon to its unselected drawable and every label to grayColor. It relies on
	 * interceptCreate having loaded the colors and initBottomViews having found the views.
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
	 * Uses bottomLayout directly, so initBottomViews must have run first. Example: with
	 * showBottomBar true and currentTab 3, the bar becomes visible with only the square tab green.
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
	 * When login is needed and the user is not logged in, a copy of the intent is retargeted at
	 * LoginActivity and carries tabindex under willgotoactivity. For example, the account tab when
	 * logged out starts LoginActivity with willgotoactivity 16 instead of MyActivity.
	 */
	public final void startActivityMaybeLogin(Intent intent,
			boolean needLogin, int tabindex) {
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
	 * Chooses which success toast code 9000 shows; starts as true.
	 */
	private boolean orderMode = true;
	String pendingText = null;

	protected void onPayFinished() {

	}

	/**
	 * The superclass sees each message first, then msg.what is mapped to user feedback, and codes
	 * not listed are ignored. 8888 starts the payment thread, and only 9000 calls onPayFinished,
	 * after its toast.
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
	 * Each 8888 message starts a fresh AlipayLaunchThread built with this activity.
	 */
	private void launchPayment() {
		// 开启支付线程
		AlipayLaunchThread alithread = new AlipayLaunchThread(this);// 支付宝线程
		alithread.start();
	}

	@Override
	public void finish() {
		super.finish();

	}

	/**
	 * Title views are matched first by identity, the right-image text by id, then the tabs. Title
	 * content layout and image clicks match neither here nor in handleTabClick, so they reach
	 * onViewClick along with subclass views.
	 */
	@Override
	public void onClick(View v) {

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
	 * Badge drawn on the room tab's red marker, created in initBottomViews and also driven by the
	 * receiver.
	 */
	BadgeView roomBadge;

	/**
	 * requestWindowFeature has to come before setContentView, as Android requires. The subclass
	 * view from createContentView, if any, fills content_lay. Colors load before refreshBottomBar
	 * because tab painting reads them. The receiver is registered only while msgReceiver is still
	 * null, so a repeated call does not register it twice. Returns true.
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
		this.grayColor = getResources().getColor(R.color.color_bottom);

		initBottomViews();

		refreshBottomBar();

		initTitleBar();
		initViews();

		if (msgReceiver == null) {
			msgReceiver = new BasicEnvelopeActivity$MsgReceiver(this);

			intentFilter = new IntentFilter();
			intentFilter.addAction("com.jalvirex.caipiao.ROOMREDBROADCAST");
			registerReceiver(msgReceiver, intentFilter);
		}

		return true;
	}

	private IntentFilter intentFilter;
	protected BasicEnvelopeActivity$MsgReceiver msgReceiver;

	@Override
	protected void onDestroy() {

		// Pairs with the registration in interceptCreate so the receiver does not outlive the
		// activity.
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

	/**
	 * Refreshes the badge each time the activity comes to the front. A newCount of 6 forces it
	 * hidden and clears saveEnabled. Any other count shows it only while saveEnabled is true,
	 * whereas the receiver shows it regardless.
	 */
	@Override
	protected void onResume() {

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
	 * Hook the receiver calls after each badge update; empty here.
	 */
	protected void onRoomRedRefresh() {
	}
}
