/*
 * Builds the account tab of a lottery app: a profile header with balance, red packets, points,
 * avatar and level, plus rows that open order lists, gift shops, records and settings.
 * createContentView inflates the layout and routes every row's clicks to onViewClick; initViews
 * then fills in the default round avatar. onResume sends logged-out users to login with request
 * code 1; otherwise it reloads the profile through UserInfoCallback. Recharge and withdrawal open
 * input dialogs, and UnionPay results come back through onActivityResult as the pay_result extra.
 */
package com.jalvirex.caipiao.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;
import com.jalvirex.caipiao.R;
import com.jalvirex.caipiao.commons.dialog.DialogBuilder;
import com.jalvirex.caipiao.commons.log.LogUtil;
import com.jalvirex.caipiao.commons.util.TabStateStore;
import com.jalvirex.caipiao.commons.util.KeyboardUtil;
import com.jalvirex.caipiao.commons.util.LevelIconHelper;
import com.jalvirex.caipiao.commons.util.CommonUtils;
import com.jalvirex.caipiao.core.UserManager;
import com.jalvirex.caipiao.entity.UserInfo;
import com.jalvirex.caipiao.request.WithDrawalRequest;

public class MyActivity extends BasicActivity {

    /**
     * Set to the live screen in initViews and cleared in onDestroy only while it still points at
     * this object, so a newer screen's reference is not wiped by an older one being destroyed.
     */
    public static MyActivity instance =null;

	private ImageView avatarView;
	private ImageView levelIcon;
	private TextView balanceText;
	private TextView nameText;
	private TextView levelText;
	private TextView redPacketText;
	private TextView presentText;

	private DisplayImageOptions displayOptions;

	private LinearLayout setLayout;
	private LinearLayout lotteryLayout;
	private LinearLayout winOrderLayout;
	private LinearLayout waitLayout;
	private LinearLayout willPayLayout;
	private LinearLayout presentLayout;
	private LinearLayout phoneShellLayout;
	private LinearLayout kitsLayout;
	private LinearLayout otherGiftsLayout;
	private LinearLayout recordsLayout;
	private LinearLayout collectOrderLayout;

	/**
	 * Round copy of the bundled user icon, shown when the profile has no avatar URL; it is
	 * recycled in onDestroy.
	 */
	private Bitmap defaultAvatar = null;
	
	/**
	 * Taken from the "isrefersh" extra at creation, on a new intent, and on login (code 1) or code
	 * 2 results.
	 */
	private boolean needRefresh = false;
	private int unusedCounter = 0;

	/**
	 * Loads the recharge gateways for the given amount; the callback is bound to this activity as
	 * both context and receiver.
	 */
	private void loadGateways(final float amount) {
		RechargeGatewayCallback gatewayCallback = new RechargeGatewayCallback(this, this, amount);
		gatewayCallback.execute();
	}

	/**
	 * A null info leaves every view unchanged, so an earlier display stays visible.
	 */
	private void showUserInfo(final UserInfo info) {
		if (info != null) {
			String moneyStr = getString(R.string.mylottery_userinfo_balance, info.master_balance);
			CommonUtils.setColoredText(balanceText, getResources().getColor(R.color.color_ff9933), moneyStr, 0, moneyStr.length(), 0);
			String redPacketStr = getString(R.string.mylottery_userinfo_red_packet_num, info.slave_balance);
			CommonUtils.setColoredText(redPacketText, getResources().getColor(R.color.color_ff9933), redPacketStr, 0, redPacketStr.length(), 0);
			String presentStr = getString(R.string.mylottery_userinfo_integral, info.available_score);
			// The coloured span starts at index 2, so the first two characters of the points text
			// keep the default colour; balance and red packets are coloured in full.
			CommonUtils.setColoredText(presentText, getResources().getColor(R.color.color_ff9933), presentStr, 2, presentStr.length(), 0);

			if (!TextUtils.isEmpty(info.avatar)) {
				ImageLoader.getInstance().displayImage(info.avatar, avatarView, displayOptions);
			} else {
				avatarView.setImageBitmap(defaultAvatar);
			}

			nameText.setText(info.nick_name);

			// All three helpers key off the same level, so the text, the badge and the avatar
			// decoration stay in step.
			LevelIconHelper.setLevelText(this, info.level, levelText, nameText);
			LevelIconHelper.setLevelDrawable(this, info.level, levelIcon);
			LevelIconHelper.setLevelIcon(this, info.level, avatarView);
		}
	}

	/**
	 * Sends the amount string unchanged as a WithDrawalRequest, with this activity receiving the
	 * MessageCallback.
	 */
	private void withdraw(final String money) {
		MessageCallback messageCallback = new MessageCallback(this, this);
		messageCallback.execute(new WithDrawalRequest(money));
	}

	/**
	 * Reuses the recharge layout with the withdrawal message and shows the dialog with the
	 * keyboard already open; the confirm listener gets the EditText and reads the amount from it.
	 */
	final void showWithdrawDialog() {
		View messageView = LayoutInflater.from(this).inflate(R.layout.mylottery_recharge_layout, null);
		((TextView) messageView.findViewById(R.id.dialog_input_toast_message)).setText(getResources().getString(R.string.getmoney));

		EditText editText = (EditText) messageView.findViewById(R.id.dialog_input_recharge);
		editText.requestFocus();

		KeyboardUtil.toggleKeyboard(this, editText, true);
		editText.setHint("必须大于10元");

		progressDialog = new DialogBuilder(this).setView(messageView).setNegativeButton(R.string.cancel, new KeyboardHideClickListener2(this, editText)).setPositiveButton(
				R.string.gowithdrawal, new WithdrawConfirmListener(this, editText)).show();

		// Dialog windows carry these flags by default, which keeps the soft keyboard from reaching
		// the EditText; clearing them and asking for a visible input state lets it appear as soon
		// as the dialog opens.
		progressDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		progressDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	}

	private void initDisplayOptions() {
		// A radius of 360 px turns any image up to 720 px wide into a circle; EXIF orientation is
		// applied before display.
		displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).considerExifParams(true).displayer(
				new RoundedBitmapDisplayer(360)).delayBeforeLoading(0).build();
	}
	/**
	 * Runs the identity check through a callback that reports back to this activity.
	 */
	private void checkIdentity() {
		IdentityCheckCallback identityCheckCallback = new IdentityCheckCallback(this, this);
		identityCheckCallback.execute();
	}

	/**
	 * Crops the top-left square whose side is the shorter edge and masks it with a round rect
	 * whose radius is half that side, which gives a circle. Example: 200x100 gives radius 50 and a
	 * 100x100 output; 80x120 gives radius 40 and an 80x80 output.
	 */
	public Bitmap toRoundBitmap(Bitmap bitmap) {
		// 圆形图片宽高
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		float roundPx;
		if (width > height) {
			roundPx = height / 2;
		} else {
			roundPx = width / 2;
			// When width is not larger, the square side becomes width so that output, rect and
			// radius all agree.
			height = width;
		}
		Bitmap output = Bitmap.createBitmap(height, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, height, height);
		final RectF rectF = new RectF(rect);
		paint.setAntiAlias(true);
		// Clears the new bitmap to fully transparent so that everything outside the circle stays
		// see-through.
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
		// SRC_IN keeps the source pixels only where the circle was drawn, so the photo is clipped
		// to it.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	@Override
	public void onTitleSet(Activity activity, String money) {
		// Starts the UnionPay plugin with the received string as its payment argument; its outcome
		// comes back in onActivityResult.
		UPPayAssistEx.startPayByJAR(activity, PayActivity.class, null, null, money, "00");
	}

	@Override
	public void initViews(Bundle savedInstanceState) {
		// avatarView is assigned in createContentView, so this method relies on that having run
		// first.
		needRefresh = getIntent().getBooleanExtra("isrefersh", false);
		initDisplayOptions();
		
		defaultAvatar = toRoundBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.user_icon));
		
		avatarView.setImageBitmap(defaultAvatar);
        instance = this;
	}

	@Override
	protected void onViewClick(View view) {
		switch (view.getId()) {
		    case R.id.mylottery_userinfo__icon:
		 	case R.id.name:
			    Intent intent= new Intent();
			    intent.setClass(this, ChangePersonalInformationActivity.class);
			    // Request code 3 makes onActivityResult return right after the base handling, so
			    // returning from the profile editor does not reach the payment-result code.
			    this.startActivityForResult(intent, 3);
			    break;
			case R.id.mylottery_userinfo_balance_layout:
			    // Status 0 starts a server identity check, status 2 asks the user to fill in
			    // identity details on the More page, and any other value opens the withdrawal
			    // dialog directly.
			    if(UserManager.getIdentityStatus() == 0){
			        checkIdentity();
			    }else if(UserManager.getIdentityStatus() == 2){
			        showWarning("您还未填写身份信息，赶快去更多页面填写吧");
			    }else{
			        showWithdrawDialog();
			    }
				break;
			case R.id.mylottery_userinfo_recharge_layout:
				View messageView = LayoutInflater.from(this).inflate(R.layout.mylottery_recharge_layout, null);
				((TextView) messageView.findViewById(R.id.dialog_input_toast_message)).setText("请输入充值金额");

				EditText editText = (EditText) messageView.findViewById(R.id.dialog_input_recharge);
				editText.requestFocus();

				KeyboardUtil.toggleKeyboard(this, editText, true);
				editText.setHint("最少充值2元");

				View tipView = messageView.findViewById(R.id.dialog_input_tip_message);
				tipView.setVisibility(View.VISIBLE);

				// Same layout and keyboard handling as the withdrawal dialog, but with the extra
				// tip row visible and the recharge listeners.
				progressDialog = new DialogBuilder(this).setView(messageView).setNegativeButton(R.string.cancel, new KeyboardHideClickListener(this, editText)).setPositiveButton(
						R.string.gorecharge, new RechargeConfirmListener(this, editText)).show();

				progressDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
				progressDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

				break;
			case R.id.my_lottre:
				Intent intent1 = new Intent(this, MyLotteryActivity.class);
				// Flags 0 to 3 tell MyLotteryActivity which list to open: all orders, won, waiting
				// and unpaid.
				intent1.putExtra("flag", 0);
				startActivity(intent1);
				break;
			case R.id.my_win_order:
				Intent intent2 = new Intent(this, MyLotteryActivity.class);
				intent2.putExtra("flag", 1);
				startActivity(intent2);
				break;
			case R.id.my_wait:
				Intent intent3 = new Intent(this, MyLotteryActivity.class);
				intent3.putExtra("flag", 2);
				startActivity(intent3);
				break;
			case R.id.my_will_pay:
				Intent intent4 = new Intent(this, MyLotteryActivity.class);
				intent4.putExtra("flag", 3);
				startActivity(intent4);
				break;
			case R.id.my_present:
				Intent intent5 = new Intent(this, MyPresentActivity.class);
				// Passes the points text as currently shown, so the next screen's title matches
				// the header.
				intent5.putExtra("title", presentText.getText().toString());
				startActivity(intent5);
				break;
			case R.id.my_phone_shell:
				openWebPage(this, "手机壳", "http://app.sample-shop.example/shop/list?cat_id=4");
				break;
			case R.id.my_kits:
				openWebPage(this, "正品球衣", "http://app.sample-shop.example/shop/list?cat_id=5");
				break;
			case R.id.my_orter_gifts:
				openWebPage(this, "其他礼品", "http://app.sample-shop.example/shop/list?cat_id=6");
				break;
			case R.id.my_records:
				startActivity(new Intent(this, TransactionActivity.class));
				break;
			case R.id.collect_order:
				startActivity(new Intent(this, CollectLotteryActivity.class));
				break;
			case R.id.my_set:
				startActivity(new Intent(this, MoreActivity.class));
				break;
		}
	}

	/**
	 * The tip flag goes to UserInfoCallback unchanged; it is false on each resume and true after a
	 * finished payment.
	 */
	public void refreshData(final boolean tip) {
		UserInfoCallback userInfoCallback = new UserInfoCallback(this, this, tip);
		userInfoCallback.execute();
	}

	@Override
	public View createContentView() {

		// Tab 4 must agree with the value onResume writes into TabStateStore.currentTab.
		bottomVisible = true;
		tabIndex = 4;
	TabStateStore.currentTab = tabIndex;
		// The layout is inflated without a parent, and the returned root becomes the activity
		// content.
		View root = LayoutInflater.from(this).inflate(R.layout.my, null);

		avatarView = (ImageView) root.findViewById(R.id.mylottery_userinfo__icon);
		levelIcon = (ImageView) root.findViewById(R.id.icon_level);
		setLayout = (LinearLayout) root.findViewById(R.id.my_set);
		lotteryLayout = (LinearLayout) root.findViewById(R.id.my_lottre);
		winOrderLayout = (LinearLayout) root.findViewById(R.id.my_win_order);
		waitLayout = (LinearLayout) root.findViewById(R.id.my_wait);
		willPayLayout = (LinearLayout) root.findViewById(R.id.my_will_pay);
		presentLayout = (LinearLayout) root.findViewById(R.id.my_present);
		phoneShellLayout = (LinearLayout) root.findViewById(R.id.my_phone_shell);
		kitsLayout = (LinearLayout) root.findViewById(R.id.my_kits);
		otherGiftsLayout = (LinearLayout) root.findViewById(R.id.my_orter_gifts);
		recordsLayout = (LinearLayout) root.findViewById(R.id.my_records);
		collectOrderLayout = (LinearLayout) root.findViewById(R.id.collect_order);

		balanceText = (TextView) root.findViewById(R.id.mylottery_userinfo_balance);

		nameText = (TextView) root.findViewById(R.id.name);
		levelText = (TextView) root.findViewById(R.id.lvl);
		presentText = (TextView) root.findViewById(R.id.my_present_tv);

		redPacketText = (TextView) root.findViewById(R.id.mylottery_userinfo_red_packet_num);
		
		// Every row registers this activity as its listener, so all clicks meet in the single
		// switch in onViewClick.
		root.findViewById(R.id.mylottery_userinfo_balance_layout).setOnClickListener(this);
		root.findViewById(R.id.mylottery_userinfo_recharge_layout).setOnClickListener(this);
		
		avatarView.setOnClickListener(this);
		nameText.setOnClickListener(this);
		setLayout.setOnClickListener(this);
		lotteryLayout.setOnClickListener(this);
		winOrderLayout.setOnClickListener(this);
		waitLayout.setOnClickListener(this);
		willPayLayout.setOnClickListener(this);
		presentLayout.setOnClickListener(this);
		phoneShellLayout.setOnClickListener(this);
		kitsLayout.setOnClickListener(this);
		otherGiftsLayout.setOnClickListener(this);
		recordsLayout.setOnClickListener(this);
		collectOrderLayout.setOnClickListener(this);

		return root;
	}

	@Override
	protected void onPayFinished() {
		super.onPayFinished();
		// Reloads the profile once a payment completes so the new balance shows.
		refreshData(true);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

		super.onActivityResult(requestCode, resultCode, intent);
		LogUtil.d("MyLotteryActivity...onActivityResult");

		// A successful login (code 1) falls through to the payment-result check below, but code 2
		// and code 3 stop here.
		if (resultCode == RESULT_OK) {
			if (requestCode == 1) {
				needRefresh = intent.getBooleanExtra("isrefersh", false);
				// If the login screen returns OK while the user is still logged out, this tab
				// closes rather than showing empty data.
				if (!UserManager.isLoggedIn()) {
					finish();
				}
			} else if (requestCode == 2) {
				this.needRefresh = intent.getBooleanExtra("isrefersh", false);
				return;
			}else if(requestCode ==3){
				return ;
			}
		}
		
		String str = "";
        // Returns without an intent carry no payment result, so there is nothing left to handle.
        if (intent == null) {
            return;
        }
        String msg = "";
        /*
         * 支付控件返回字符串:success、fail、cancel 分别代表支付成功，支付失败，支付取消
         */
        str = intent.getExtras().getString("pay_result");
        if (!TextUtils.isEmpty(str)) {
            if (str.equalsIgnoreCase("success")) {
                // On success the outcome is confirmed through checkPayStatus with the base class's
                // payMethod rather than trusted from the plugin; fail and cancel only show a
                // message dialog.
                checkPayStatus(payMethod, "UnionPayMobileApp");
            } else {
                if (str.equalsIgnoreCase("fail")) {
                    msg = "支付失败！";
                } else if (str.equalsIgnoreCase("cancel")) {
                    msg = "用户取消了支付";
                }

                DialogBuilder dialog = new DialogBuilder(this);
                dialog.setMessage(msg);
                dialog.setCancelable(true);
                dialog.setPositiveButton("确定", new DismissDialogListener2(this));
                dialog.create().show();
            }
        }
	}

	@Override
	protected void onDestroy() {
		// Releases the shared reference and the default avatar bitmap once the activity is gone,
		// so neither outlives it.
		super.onDestroy();

		if (instance == this) {
			instance = null;
		}

		if (defaultAvatar != null) {
			defaultAvatar.recycle();
			defaultAvatar = null;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		LogUtil.d("MyLotteryActivity...onNewIntent");
		needRefresh = intent.getBooleanExtra("isrefersh", false);
	}

	@Override
	protected void onPause() {
		super.onPause();
		LogUtil.d("MyLotteryActivity...onPause");
	}

	@Override
	protected void onResume() {
		// Written before super.onResume() so any read of the current tab during the base resume
		// already sees 4.
		TabStateStore.currentTab = 4;
		super.onResume();
		LogUtil.d("MyLotteryActivity...onResume");
		// A logged-out user goes to login, and the result comes back under code 1; otherwise the
		// profile is fetched again on every resume.
		if (!UserManager.isLoggedIn()) {
			 Intent intent = new Intent(this, LoginActivity.class);
		        intent.putExtra("willgotoactivity",18);
			startActivityForResult(intent, 1);
		} else {
			refreshData(false);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		LogUtil.d("MyLotteryActivity...onStop");
	}
}
