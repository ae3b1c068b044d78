/*
 * Runs the settings screen: it switches rows and dividers between logged-in and logged-out
 * layouts, keeps a support switch in step with MainSupportStore, opens login, help and other
 * screens, and handles Weibo binding and logout. Binding runs as a chain: authorizeWeibo starts
 * SSO, onActivityResult hands the result to ssoHandler, WeiboAuthCallback stores the token in the
 * accessToken field, fetchWeiboUserInfo reads the profile, bindWeiboAccount registers it with the
 * server, and loadInvitedFriends then opens the invite screen. Each later step reads the same
 * accessToken field, so the steps must run in this order. Unbinding and logout each ask for
 * confirmation in a dialog before their task runs.
 */
package com.jalvirex.caipiao.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.jalvirex.caipiao.R;
import com.jalvirex.caipiao.commons.dialog.XSHAlertDialog;
import com.jalvirex.caipiao.commons.update.UpdateAppManager;
import com.jalvirex.caipiao.commons.util.AppInfo;
import com.jalvirex.caipiao.commons.util.NetworkUtils;
import com.jalvirex.caipiao.commons.util.PrefStore;
import com.jalvirex.caipiao.commons.util.MainSupportStore;
import com.jalvirex.caipiao.core.AppState;
import com.jalvirex.caipiao.core.UserSession;
import com.jalvirex.caipiao.module.WeiboTokenStore;
import com.jalvirex.caipiao.operation.OperationDataManager;
import com.jalvirex.caipiao.push.Pushservice;
import com.jalvirex.caipiao.request.XinNaWeiboRequest;
import com.jalvirex.caipiao.response.BasicResponse;
import com.jalvirex.caipiao.response.BindXinNaWeiboInfoResponse;
import com.jalvirex.caipiao.response.WeiboInvitedFriendsResponse;
import com.jalvirex.caipiao.response.WeiboUserShowResponse;
import com.jalvirex.caipiao.task.BindByMobileTask;
import com.jalvirex.caipiao.task.BindInfoTask;
import com.jalvirex.caipiao.task.InvitedFriendsTask;
import com.jalvirex.caipiao.task.LogoutTask;
import com.jalvirex.caipiao.task.UnbindTask;
import com.jalvirex.caipiao.task.WeiboUserShowTask;
import com.jalvirex.caipiao.weiboactioin.WeiboActionActivity;
import com.jalvirex.caipiao.weiboactioin.WeiboActionInvitedActivity;

/**
 * 更多界面
 * 
 */
public class MoreActivity extends BasicActivity {

	/**
	 * Rows shown or hidden by updateLoginState and updateInviteVisibility; each is assigned in
	 * createContentView.
	 */
	private RelativeLayout loginLayout, inviteFriendLayout, messageCenterLayout;
	private RelativeLayout userInfoLayout, changeInformationLayout;

	private TextView logoutText, bindWeiboText, versionNameText;
	private RelativeLayout forgetPasswordLayout;
	/**
	 * Divider views that are shown or hidden together with the rows they separate, so no stray
	 * line stays when a row is hidden.
	 */
	private View clipLine02, clipLine03, clipLineUserInfo, clipLineForgetPassword,
			clipLineChangeInformation;
	private RelativeLayout supportLayout;
	private ToggleButton supportToggle;

	/**
	 * Reads versionNameText and bindWeiboText, so it needs createContentView to have assigned them
	 * first.
	 */
	@Override
	public void setupViews(Bundle savedInstanceState) {
		setTitleRes(R.string.set_title);
		setRightVisibility(View.GONE);
		showVersionName();
		// A locally stored Weibo token counts as bound. Without one, the server is asked, because
		// the binding may exist from another device or a cleared store.
		boolean isBind = WeiboTokenStore.isLoggedIn(this);
		if (isBind) {
			updateWeiboBindText(true);
		} else {
			fetchWeiboBinding();
		}
	}

	@Override
	public View createContentView() {

		// Inflated with a null parent and returned, so the caller decides where the view is
		// placed.
		View view = LayoutInflater.from(this).inflate(R.layout.more, null);

		loginLayout = (RelativeLayout) view
				.findViewById(R.id.more_login_layout);
		userInfoLayout = (RelativeLayout) view
				.findViewById(R.id.more_userinfo);
		userInfoLayout.setOnClickListener(this);
		clipLine02 = view
				.findViewById(R.id.clip_line_02);

		clipLineForgetPassword = view
				.findViewById(R.id.clip_line_forget_password);
		clipLineChangeInformation = view
				.findViewById(R.id.clip_line_change_information);
		forgetPasswordLayout = (RelativeLayout) view
				.findViewById(R.id.more_forget_password);
		changeInformationLayout = (RelativeLayout) view
				.findViewById(R.id.more_change_information);
		supportLayout = (RelativeLayout) view.findViewById(R.id.more_spport);

		supportToggle = (ToggleButton) view.findViewById(R.id.support_button);

		view.findViewById(R.id.more_login_layout_login).setOnClickListener(
				this);
		view.findViewById(R.id.more_login_layout_register).setOnClickListener(
				this);
		view.findViewById(R.id.more_bindweibo).setOnClickListener(this);
		changeInformationLayout.setOnClickListener(this);

		inviteFriendLayout = (RelativeLayout) view
				.findViewById(R.id.more_invite_friend);
		clipLineUserInfo = view
				.findViewById(R.id.clip_line_more_userinfo);
		inviteFriendLayout.setOnClickListener(this);

		messageCenterLayout = (RelativeLayout) view
				.findViewById(R.id.more_message_center);
		messageCenterLayout.setOnClickListener(this);

		clipLine03 = view
				.findViewById(R.id.clip_line_03);

		view.findViewById(R.id.more_feedback).setOnClickListener(this);
		view.findViewById(R.id.more_check_newversion).setOnClickListener(this);
		view.findViewById(R.id.more_use_help).setOnClickListener(this);
		view.findViewById(R.id.more_about_ours).setOnClickListener(this);
		view.findViewById(R.id.more_forget_password).setOnClickListener(this);
		logoutText = (TextView) view.findViewById(R.id.lottery_more_logout);
		logoutText.setOnClickListener(this);
		bindWeiboText = (TextView) view.findViewById(R.id.more_bindweibo_textview);
		versionNameText = (TextView) view.findViewById(R.id.more_check_new_version_name);

		// The initial state is set before the listener is attached, so this call does not write
		// back through MainSupportStore.setSupport.
		if (MainSupportStore.isSupport()) {
			supportToggle.setChecked(true);
		} else {
			supportToggle.setChecked(false);
		}

		supportToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				MainSupportStore
						.setSupport(isChecked);

			}
		});

		return view;
	}

	@Override
	protected void onButtonClick(View v) {
		switch (v.getId()) {

		// Request codes 0 (login) and 1 (register, change information) are the ones
		// onActivityResult checks to refresh the login-dependent rows.
		case R.id.more_login_layout_login:
			Intent loginIntent = new Intent(this, LoginActivity.class);
			loginIntent.putExtra("willgotoactivity", 20);
			startActivityForResult(loginIntent, 0);
			break;
		case R.id.more_login_layout_register:
			Intent registerIntent = new Intent(this, RegisterActivity.class);
			registerIntent.putExtra("willgotoactivity", 20);
			startActivityForResult(registerIntent, 1);
			break;
		case R.id.more_invite_friend:
			// Overwrites the shared accessToken field that loadInvitedFriends and bindWeiboAccount
			// also read.
			accessToken = WeiboTokenStore
					.loadToken(this);
			String uid = accessToken.getUid();
			String token = accessToken.getToken();
			// The prompt appears only when both uid and token are empty; if either is present, the
			// invite screen opens.
			if (TextUtils.isEmpty(uid) && TextUtils.isEmpty(token)) {
				showPrompt("未绑定微博");
			} else {
				startActivity(new Intent(this, WeiboActionActivity.class));
			}
			break;
		case R.id.more_userinfo:
			startActivity(new Intent(this, MyIdentityCardActivity.class));
			break;
		case R.id.more_bindweibo:
			// Tapping the row unbinds when a token is stored, starts authorization when the user
			// is logged in, and otherwise only prompts. So binding needs an app login first.
			if (WeiboTokenStore.isLoggedIn(this)) {
				progressDialog = new XSHAlertDialog.Builder(MoreActivity.this)
						.setTitle2(R.string.prompt)
						.setMessage(R.string.more_weibo_nobind_message)
						.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
							   // NOOP
                           }
						})
						.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// Reloads the token from the store at confirm time rather than
								// using the field, which may still hold the last token set during
								// authorization.
								Oauth2AccessToken accessToken = WeiboTokenStore
										.loadToken(MoreActivity.this);
								unbindWeibo(accessToken);
							}
						}).show();
			} else if (UserSession.isLoggedIn()) {
				authorizeWeibo();
			} else {
				showPrompt("登录后才能绑定微博");
			}
			break;
		case R.id.more_change_information:
			Intent informationIntent = new Intent();
			informationIntent.setClass(this,
					ChangePersonalInformationActivity.class);
			startActivityForResult(informationIntent, 1);
			break;
		case R.id.more_forget_password:
			Intent intent = new Intent(this, BasicWebviewActivity.class);
			intent
					.putExtra("loadurl",
							"https://app.lottery.example/v1.0/user/modify_password");
			intent.putExtra("titlecontent", "修改密码");
			startActivity(intent);
			break;
		case R.id.more_check_newversion:
			// The update check runs only when a network is available; otherwise only a toast is
			// shown.
			if (NetworkUtils.isNetworkAvailable(this)) {
				UpdateAppManager.sendCheckBroadcast(this, true, true);
			} else {
				showToast(R.string.not_net_connect_err);
			}
			break;
		case R.id.more_use_help:
			String title = getString(R.string.more_help_webview_title);
			String url = "http://app.lottery.example/v1.0/help/home";
			openWebView(this, title, url);
			break;
		case R.id.more_about_ours:
			String oursTitle = getString(R.string.more_about_webview_title);
			String oursUrl = "http://app.lottery.example/v1.0/about/info";
			openWebView(this, oursTitle, oursUrl);
			break;
		case R.id.more_feedback:
			Intent feedbackIntent = new Intent();
			feedbackIntent.setClass(this, FeedBackActivitiy.class);
			this.startActivity(feedbackIntent);
			break;
		case R.id.lottery_more_logout:
			progressDialog = new XSHAlertDialog.Builder(MoreActivity.this)
					.setTitle2(R.string.prompt).setMessage(R.string.more_exit_message)
					.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
                           // NOOP
                        }
					}).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							logout();
						}
					}).show();

			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// updateLoginState also sets invite visibility from the login state, and the next lines
		// then replace it with the stored "action_visiable" flag. So after resume, only that flag,
		// which defaults to false, decides whether the invite row shows.
		boolean islogon = UserSession.isLoggedIn();
		updateLoginState(islogon);
		boolean isvisiable = PrefStore.getBoolean("action_visiable", false);
		updateInviteVisibility(isvisiable);
	}

	/**
	 * Switches all login-dependent rows in one place. The message center row and clipLine03 stay
	 * hidden in both states.
	 */
	private void updateLoginState(boolean islogon) {
		if (islogon) {
			loginLayout.setVisibility(View.GONE);
			userInfoLayout.setVisibility(View.VISIBLE);
			clipLine02.setVisibility(View.VISIBLE);
			messageCenterLayout.setVisibility(View.GONE);
			clipLine03.setVisibility(View.GONE);
			logoutText.setVisibility(View.VISIBLE);
			clipLineForgetPassword
					.setVisibility(View.VISIBLE);
			forgetPasswordLayout.setVisibility(View.VISIBLE);
			changeInformationLayout.setVisibility(View.VISIBLE);
			clipLineChangeInformation
					.setVisibility(View.VISIBLE);
		} else {
			loginLayout.setVisibility(View.VISIBLE);
			userInfoLayout.setVisibility(View.GONE);
			clipLine02.setVisibility(View.GONE);
			messageCenterLayout.setVisibility(View.GONE);
			clipLine03.setVisibility(View.GONE);
			logoutText.setVisibility(View.GONE);
			clipLineForgetPassword
					.setVisibility(View.GONE);
			forgetPasswordLayout.setVisibility(View.GONE);
			changeInformationLayout.setVisibility(View.GONE);
			clipLineChangeInformation
					.setVisibility(View.GONE);
		}
		updateInviteVisibility(islogon);
	}

	private void updateWeiboBindText(boolean isBind) {
		// When bound, the label shows the more_weibo_nobind string, matching the unbind dialog a
		// tap then opens; when not bound, it shows more_weibo_bind.
		if (isBind) {
			bindWeiboText.setText(getString(R.string.more_weibo_nobind));
		} else {
			bindWeiboText.setText(getString(R.string.more_weibo_bind));
		}
	}

	private void showVersionName() {
		// Filled once from setupViews; the version does not change while the activity lives.
		String versionname = AppInfo.getVersionName();
		versionNameText.setText(versionname);
	}
	
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		
		// ssoHandler is set only once authorizeWeibo has begun Weibo authorization. The result
		// must be passed on so the SDK can finish SSO and call WeiboAuthCallback.
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}

		// Codes 0 and 1 come from the login, register and change-information screens, so the rows
		// are refreshed after any of them returns. Results with other codes only reach the SSO
		// handler.
		if (requestCode == 0 || requestCode == 1) {
			boolean islogon = UserSession.isLoggedIn();
			updateLoginState(islogon);
		}

	}

	/**
	 * Receives the Weibo SSO outcome. Only a valid session moves on to fetchWeiboUserInfo; a
	 * failure, a cancel or an exception ends in a toast.
	 */
	class WeiboAuthCallback implements WeiboAuthListener {
		public void onComplete(Bundle values) {
			// Stores the parsed token in the shared field, which fetchWeiboUserInfo,
			// bindWeiboAccount and loadInvitedFriends read later.
			accessToken = Oauth2AccessToken.parseAccessToken(values);
			if (accessToken.isSessionValid()) {
				fetchWeiboUserInfo(accessToken);
			} else {
				String code = values.getString("code");
				String msg = getString(R.string.weibosdk_toast_auth_failed);
				// The code is appended only when it is present. For example, code "abc" gives the
				// failure text plus "\nObtained the code: abc".
				if (!TextUtils.isEmpty(code)) {
					msg += "\nObtained the code: " + code;
				}
				Toast.makeText(MoreActivity.this, msg, Toast.LENGTH_LONG)
						.show();
			}
		}

		public void onCancel() {
			Toast.makeText(MoreActivity.this,
					R.string.weibosdk_toast_auth_canceled, Toast.LENGTH_LONG)
					.show();
		}

		public void onWeiboException(WeiboException e) {
			Toast.makeText(MoreActivity.this,
					"Auth exception : " + e.getMessage(), Toast.LENGTH_LONG)
					.show();
		}
	}

	private WeiboAuth weiboAuth;

	/**
	 * Null until authorizeWeibo first runs; onActivityResult forwards results only when it is set.
	 */
	private SsoHandler ssoHandler;

	private Oauth2AccessToken accessToken;

	/**
	 * A new WeiboAuth and SsoHandler are built on every call, so a repeated tap replaces the
	 * handler that onActivityResult forwards to. The scope string lists the Weibo permissions
	 * requested.
	 */
	private void authorizeWeibo() {
		if (NetworkUtils.isNetworkAvailable(this)) {
			weiboAuth = new WeiboAuth(this,
					"YOUR_WEIBO_APP_KEY",
					"http://www.lottery.example",
					"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
			ssoHandler = new SsoHandler(MoreActivity.this, weiboAuth);
			ssoHandler.authorize(new WeiboAuthCallback());
		} else {
			this.showPrompt(getResources().getString(
					R.string.not_net_connect_err));
		}

	}

	private void fetchWeiboBinding() {
		// The second argument to BindInfoTask is false; its meaning is set inside that task.
		BindInfoTask task = new BindInfoTask(this, false) {
			@Override
			protected void onSuccess(BindXinNaWeiboInfoResponse result) {
				// Only the first binding record is used. A non-zero code, null data or an empty
				// list all show the unbound label.
				if (result.code == 0 && result.data != null
						&& result.data.size() > 0) {
					Oauth2AccessToken accessToken = new Oauth2AccessToken();
					accessToken.setUid(result.data.get(0).bind_auth_id);
					accessToken.setToken(result.data.get(0).token);
					// Long.parseLong throws NumberFormatException if expired_time is not a plain
					// decimal number. bindWeiboAccount writes it with String.valueOf, so a value
					// sent by this screen parses back to the same long.
					accessToken.setExpiresTime(Long.parseLong(result.data.get(0).expired_time));
					WeiboTokenStore.saveToken(MoreActivity.this,
							accessToken);
					updateWeiboBindText(true);
				} else {
					updateWeiboBindText(false);
				}
			}
		};
		task.execute();
	}

	private void bindWeiboAccount(Oauth2AccessToken accessToken, String avatar,
			String nick_name) {

		// Packs the token, uid, expiry and profile fields into one request that the server stores
		// as the binding.
		XinNaWeiboRequest weiboRequest = new XinNaWeiboRequest();
		weiboRequest.auth_type = "sina_weibo";
		weiboRequest.bind_auth_id = accessToken.getUid();
		weiboRequest.token = accessToken.getToken();
		weiboRequest.expired_time = String.valueOf(accessToken.getExpiresTime());
		weiboRequest.avatar = avatar;
		weiboRequest.nick_name = nick_name;

		BindByMobileTask task = new BindByMobileTask(this) {
			@Override
			protected void onSuccess(BasicResponse result) {
				if (result.code == 0) {
					// Saves the shared accessToken field. This is the same object passed in, since
					// fetchWeiboUserInfo is called with that field and hands it on.
					WeiboTokenStore.saveToken(MoreActivity.this, MoreActivity.this.accessToken);
					updateWeiboBindText(true);
					showToastText(result.message);
					// The invite lookup starts only after a successful bind; on a non-zero code
					// nothing is saved and no message is shown.
					loadInvitedFriends();
				}
			}
		};
		task.execute(weiboRequest);
	}

	private void fetchWeiboUserInfo(final Oauth2AccessToken accessToken) {
		// The positional placeholders fill in the app key, then the token, then the uid, in that
		// order.
		String url = String
				.format("https://api.weibo.com/2/users/show.json?source=%1$s&access_token=%2$s&uid=%3$s",
						"YOUR_WEIBO_APP_KEY", accessToken
								.getToken(), accessToken.getUid());
		WeiboUserShowTask task = new WeiboUserShowTask(this, url) {
			@Override
			protected void onSuccess(WeiboUserShowResponse result) {
				// Passes on the profile image URL and name from the Weibo profile to be stored
				// with the binding.
				bindWeiboAccount(MoreActivity.this.accessToken,
						result.profile_image_url, result.name);
			}
		};
		task.execute();
	}

	private void unbindWeibo(Oauth2AccessToken accessToken) {
		XinNaWeiboRequest weiboRequest = new XinNaWeiboRequest();
		// The request carries only auth_type, so the server identifies the binding from the
		// logged-in user.
		weiboRequest.auth_type = "sina_weibo";

		UnbindTask task = new UnbindTask(this) {
			@Override
			protected void onSuccess(BasicResponse result) {
				if (result.code == 0) {
					// The local token is cleared only on success, but the server message is shown
					// whatever the code.
					WeiboTokenStore.clearToken(MoreActivity.this);
					updateWeiboBindText(false);
				}
				showToastText(result.message);
			}
		};
		task.execute(weiboRequest);
	}

	private void logout() {
		LogoutTask task = new LogoutTask(this) {
			@Override
			protected void onSuccess(BasicResponse result) {
				// A non-zero code leaves every piece of state untouched and shows nothing.
				if (result.code == 0) {
					// Local session data, cached orders and the stored login info are all cleared
					// before other screens are told to refresh.
					UserSession.clearUserData();
					OperationDataManager.getInstance().clearOrderLists();
					showToastText(result.message);
					UserSession.setLoginInfo("");
					// Three broadcasts ask other screens to refresh. The third puts its flag under
					// the key "isRefresh".
					Intent in = new Intent("com.jalvirex.caipiao.RECEIVER");
					in.putExtra("isrefresh", true);
					sendBroadcast(in);
					Intent in1 = new Intent("com.jalvirex.caipiao.BaskRECEIVER");
					in1.putExtra("isrefresh", true);
					sendBroadcast(in1);
					Intent in2 = new Intent("com.jalvirex.caipiao.ROOMLISTBROADCAST");
					in2.putExtra("isRefresh", true);
					sendBroadcast(in2);
					// The push service is restarted and AppState reset only after the session has
					// been cleared.
					Pushservice.stopAndRestartPushService(MoreActivity.this);
					AppState.reset();
					// getInstance() can return null, so the tab reload is skipped in that case.
					if (MainFragmentActivity.getInstance() != null) {
						MainFragmentActivity.getInstance().reloadTab(0);
					}
					// Closes this screen once tab 0 has been reloaded.
					finish();

				}
			}
		};
		task.execute();
	}

	private void loadInvitedFriends() {
		// Reads the uid from the shared accessToken field, so this must run after the auth
		// callback has set it. For example, uid 123 gives "?auth_id=123".
		String queryString = "?auth_id=" + accessToken.getUid();
		InvitedFriendsTask task = new InvitedFriendsTask(this, queryString) { // the task puts its own address before it
			@Override
			protected void onSuccess(WeiboInvitedFriendsResponse response) {
				// The invite screen opens only when the list has at least one entry; a null or
				// empty list ends silently.
				if (response.data != null && response.data.size() != 0) {
					Intent intent = new Intent();
					intent.setClass(MoreActivity.this, WeiboActionInvitedActivity.class);
					intent.putExtra("auth_id", accessToken.getUid());
					// putExtra only accepts this response because its type is Serializable or
					// Parcelable.
					intent.putExtra("values", response);
					startActivity(intent);
				}
			}
		};
		task.execute();
	}

	/**
	 * The invite row and its divider are always switched together.
	 */
	private void updateInviteVisibility(boolean isVisibility) {
		if (isVisibility) {
			inviteFriendLayout.setVisibility(View.VISIBLE);
			clipLineUserInfo.setVisibility(View.VISIBLE);
		} else {
			inviteFriendLayout.setVisibility(View.GONE);
			clipLineUserInfo.setVisibility(View.GONE);
		}
	}
}
