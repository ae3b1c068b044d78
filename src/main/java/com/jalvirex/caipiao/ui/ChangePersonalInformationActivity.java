/*
 * Shows the signed-in user's avatar, level badge and nickname, and opens sub-screens to change the
 * avatar and the nickname. onResume sends a logged-out user to LoginActivity (request 1);
 * otherwise it fills the views from UserSession through updateUserInfo. Results from the avatar
 * screen (request 2) and the nickname screen (request 3) return through onActivityResult, which
 * stores the new avatar in the session and redraws. A circle-cropped default bitmap made in
 * setupViews stands in for users without an avatar and is recycled in onDestroy. Every result
 * intent also passes through a UnionPay pay_result check.
 */
package com.jalvirex.caipiao.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.jalvirex.caipiao.R;
import com.jalvirex.caipiao.commons.dialog.XSHAlertDialog;
import com.jalvirex.caipiao.commons.log.Logger;
import com.jalvirex.caipiao.commons.util.ImageUtils;
import com.jalvirex.caipiao.commons.util.LevelBadgeHelper;
import com.jalvirex.caipiao.core.UserSession;
import com.jalvirex.caipiao.entity.UserInfo;

/**
 * 修改个人资料的页面
 */
public class ChangePersonalInformationActivity extends BasicActivity {
	private LinearLayout headLayout;
	private LinearLayout nicknameLayout;
	private ImageView avatarView;
	private ImageView levelView;
	private TextView nicknameView;

	/**
	 * Built once in initImageOptions; loaded avatars are rounded and cached in memory and on disk.
	 */
	private DisplayImageOptions avatarOptions;

	@Override
	public void setupViews(Bundle savedInstanceState) {
		setTitleRes(R.string.personal_information);
		setRightVisibility(View.GONE);
		setRightTextColor(getResources().getColor(R.color.color_ff9933));

		// The options must exist before any avatar load, because updateUserInfo passes them to
		// displayImage when onResume runs after setupViews.
		initImageOptions();
		defaultAvatar = ImageUtils.cropToCircle(BitmapFactory.decodeResource(
				getResources(), R.drawable.user_icon));
		avatarView.setImageBitmap(defaultAvatar);
	}

	/**
	 * Owned by this activity: shown whenever the user has no avatar URL, and recycled in
	 * onDestroy.
	 */
	private Bitmap defaultAvatar = null;

	@Override
	public View createContentView() {
		LayoutInflater inflater = LayoutInflater.from(this);
		View personal_information = inflater.inflate(
				R.layout.personal_information, null);
		headLayout = (LinearLayout) personal_information.findViewById(R.id.head);
		nicknameLayout = (LinearLayout) personal_information.findViewById(R.id.nickname);
		avatarView = (ImageView)personal_information.findViewById(R.id.mylottery_userinfo_icon);
		levelView = (ImageView)personal_information.findViewById(R.id.icon_level);
		nicknameView = (TextView)personal_information.findViewById(R.id.nickname_tv);
		
		headLayout.setOnClickListener(this);
		nicknameLayout.setOnClickListener(this);
		
		return personal_information;
	}

	@Override
	protected void onButtonClick(View v) {
		switch(v.getId()){
		case R.id.head:
		{
			// Request codes 2 and 3 are matched in onActivityResult: 2 expects an avatar extra
			// with the new image address, and 3 only triggers a redraw from the session.
			Intent intent = new Intent(ChangePersonalInformationActivity.this,  DialogHeadActivity.class);
			startActivityForResult(intent, 2);
			break;
		}
		case R.id.nickname:
		{
			Intent intent = new Intent(ChangePersonalInformationActivity.this, MyUserNickActivity.class);
			startActivityForResult(intent, 3);
			break;
		}
		}
	}

	/**
	 * A null userInfo leaves every view unchanged. An empty avatar resets the view to
	 * defaultAvatar, so an earlier picture is not kept. The level badge and the avatar's level
	 * background are set in both cases.
	 */
	private void updateUserInfo(UserInfo userInfo) {
		if (userInfo != null) {
			nicknameView.setText(userInfo.nick_name);
			
			if (!TextUtils.isEmpty(userInfo.avatar)) {
				ImageLoader imageLoader = ImageLoader.getInstance();
				imageLoader.displayImage(userInfo.avatar, avatarView,
						avatarOptions);
			} else {
				avatarView.setImageBitmap(defaultAvatar);
			}

			LevelBadgeHelper.setLevelIcon(this, userInfo.level, levelView);
			LevelBadgeHelper.setLevelBackgroundIcon(this, userInfo.level, avatarView);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Logger.log("MyLotteryActivity...onResume");
		// Checked on every resume, so coming back from login runs this again and, once a session
		// exists, fills the views.
		if (!UserSession.isLoggedIn()) {
			Intent intent = new Intent(this, LoginActivity.class);
			intent.putExtra("willgotoactivity", 18);
			this.startActivityForResult(intent, 1);
		} else {
			updateUserInfo(UserSession.getUserInfo());
		}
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

		// recycle frees the bitmap's pixel memory; the isRecycled check avoids recycling a bitmap
		// that is already freed.
		if (defaultAvatar != null && !defaultAvatar.isRecycled()) {
			defaultAvatar.recycle();
			defaultAvatar = null;
		}
	}

	private void initImageOptions() {
		// A 360-pixel corner radius draws avatars up to 720 pixels across as full circles,
		// matching the cropped default.
		avatarOptions =new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).displayer(new RoundedBitmapDisplayer(360)).delayBeforeLoading(0).build();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		Logger.log("MyLotteryActivity...onActivityResult");

		// Only RESULT_OK is acted on for codes 1 to 3, and codes 2 and 3 return early. Other
		// result codes, and the login branch, fall through to the payment check below.
		switch (resultCode) {
		case Activity.RESULT_OK:
			if (requestCode == 1) {
				if (!UserSession.isLoggedIn()) {
					// Login returned OK but there is still no session, so this screen has nothing
					// to show and closes.
					finish();
				}
			} else if (requestCode == 2) {
				UserInfo userInfo = UserSession.getUserInfo();
				// data is read without a null check, so the avatar screen must return an intent
				// with RESULT_OK.
				userInfo.avatar = data.getStringExtra("avatar");
				UserSession.saveUserInfo(userInfo);
				updateUserInfo(UserSession.getUserInfo());
				return;
			} else if (requestCode == 3) {
				updateUserInfo(UserSession.getUserInfo());
				return;
			}
			break;
		default:
			break;
		}

		// 银联支付结果回调：成功时检查交易状态，失败或取消时提示
		if (null != data) {
			// success hands tradeNo to checkPayStatus and returns. fail or cancel sets the message
			// for the dialog. Any other non-empty value shows the dialog with an empty message.
			String payResult = "";
			String str = "";
			Bundle bundle = data.getExtras();
			payResult = bundle.getString("pay_result");
			if (!TextUtils.isEmpty(payResult)) {
				if (payResult.equalsIgnoreCase("success")) {
					checkPayStatus(tradeNo, "UnionPayMobileApp");
					return;
				} else if (payResult.equalsIgnoreCase("fail")) {
					str = "支付失败！";
				} else if (payResult.equalsIgnoreCase("cancel")) {
					str = "用户取消了支付";
				}
				XSHAlertDialog.Builder builder = new XSHAlertDialog.Builder(this);
				builder.setMessage(str);
				builder.setInverseBackgroundForced(true);
				builder.setNegativeButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				builder.create().show();
			}
		}
	}
}
