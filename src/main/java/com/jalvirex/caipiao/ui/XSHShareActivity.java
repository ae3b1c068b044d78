/*
 * Shares a saved screenshot with user-entered text as a Sina Weibo post. createContentView builds
 * the form, installs the byte-length filter and the remaining-count watcher; setupViews then
 * relies on those fields to fill in the default text and load the screenshot scaled to the screen.
 * The confirm button calls shareToWeibo, which uploads with a stored token or else starts SSO
 * authorization. ShareAuthListener saves a new token and uploads the same way. Upload results come
 * back through the RequestListener methods onComplete and onWeiboException, and onActivityResult
 * forwards SSO results to ssoHandler.
 */
package com.jalvirex.caipiao.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.StatusesAPI;
import com.sina.weibo.sdk.openapi.models.ErrorInfo;
import com.jalvirex.caipiao.R;
import com.jalvirex.caipiao.commons.log.Logger;
import com.jalvirex.caipiao.commons.util.StorageDirUtil;
import com.jalvirex.caipiao.commons.util.CommonUtils;
import com.jalvirex.caipiao.commons.util.DeviceUtil;
import com.jalvirex.caipiao.commons.util.NetworkUtils;
import com.jalvirex.caipiao.module.WeiboTokenStore;

import java.io.UnsupportedEncodingException;

public class XSHShareActivity extends BasicActivity implements RequestListener{

	
	/**
	 * Set only by ShareAuthListener after SSO authorization succeeds.
	 */
	private Oauth2AccessToken accessToken;
	/**
	 * Stays null until the first authorization attempt. onActivityResult forwards results only
	 * once it exists.
	 */
	private SsoHandler ssoHandler;
	private WeiboAuth weiboAuth;
	public final int shareLimit = 153;
	/**
	 * Byte limit that byteLengthFilter checks against, counted in GB18030 encoding.
	 */
	private final int maxByteLength = 250;
	/**
	 * A new instance is created for every upload, from whichever token is current.
	 */
	private StatusesAPI statusesApi;
	/**
	 * Decoded once in setupViews and reused for every upload attempt, including the one after
	 * re-authorization. It is recycled in onDestroy.
	 */
	private Bitmap shareBitmap;
	private EditText shareEditText;
	private ImageView shareImage;
	private TextView countView;
	boolean pending=false;
	@Override
	public void setupViews(Bundle savedInstanceState) {
		setTitleRes(R.string.share_to_sina_weibo);
		setRightText("确定");
		setRightTextColor(getResources().getColor(R.color.color_ff9933));
		String shareStr= getString(R.string.weibo_share_default_content);
		shareEditText.setText(shareStr);
		
		// Places the cursor after the default text so typing appends to it.
		shareEditText.setSelection(shareEditText.getText().length());
		// Requests a scaled-down decode using the screen size as the target bounds.
		shareBitmap = loadScreenshot(DeviceUtil.getScreenWidth(), DeviceUtil
				.getScreenHeight());
		shareImage.setImageBitmap(shareBitmap);
	}

	@Override
	public View createContentView() {
		View view = LayoutInflater.from(this).inflate(R.layout.myshare, null);
		shareEditText=(EditText) view.findViewById(R.id.edit_share);
		countView=(TextView) view.findViewById(R.id.count);
		shareImage=(ImageView) view.findViewById(R.id.share_img);
		shareEditText.setFilters(new InputFilter[] { byteLengthFilter });
		shareEditText.addTextChangedListener(new TextWatcher() {
			public int remaining;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				textEdited = true;
				// The counter shows 200 minus CommonUtils.displayWidth of the trimmed text. If
				// displayWidth returns 30, the counter reads 170.
				String input = shareEditText.getText().toString().trim();
				int displayWidth = CommonUtils.displayWidth(input);
				int leftLength = 200 - displayWidth;
				remaining = leftLength;
				countView.setText(remaining + "");
				if (input != null && !"".equals(input)) {
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		return view;
	}

	@Override
	protected void onBackClick(View v) {
		super.onBackClick(v);
	}

	@Override
	protected void onRightClick(View v) {
		super.onRightClick(v);
		shareToWeibo();
	}

	@Override
	protected void onButtonClick(View v) {

	}

	/**
	 * Builds the post from the trimmed input plus " ," and then the fixed mention-and-link suffix.
	 * Empty input posts only the suffix. The upload sends "0.0" for both coordinates and reports
	 * back to this activity.
	 */
	private void shareToWeibo() {
		if (!WeiboTokenStore.isLoggedIn(this)) {
			startWeiboAuth();
		} else {
			Oauth2AccessToken token = WeiboTokenStore.loadToken(this);
			Logger.log(token.getUid());
			StringBuilder shareMsg = new StringBuilder();
			String userInput = shareEditText.getText().toString().trim();
			if (!userInput.isEmpty()) {
				shareMsg.append(userInput);
				shareMsg.append(" ,");
			}
			shareMsg.append(" @示例官方微博 http://link.example/share");
			statusesApi = new StatusesAPI(token);
			statusesApi.upload(shareMsg.toString(), shareBitmap, "0.0", "0.0",
					this);
			// The loading dialog shown here is dismissed in the success branch of onComplete and on
			// error 21315. Every result path but 21315 then calls finish().
			showUploadProgress();
		}
	}

	@Override
	public void onComplete(String response) {
		Logger.log(response);
		if (!TextUtils.isEmpty(response)) {
			// Tells error from success by the JSON's first key instead of parsing the whole
			// response. An empty response or one with any other prefix skips straight to finish().
			if (response.startsWith("{\"request\"")) {
				ErrorInfo info = ErrorInfo.parse(response);
				if (info != null) {
					// Error code 21315 starts authorization again instead of showing a toast.
					// The screen stays open so the authorization result can be received.
					if (info.error_code.equals("21315")) {
						hideUploadProgress();
						startWeiboAuth();
						return;
					} else
						showToastText(info.error);
				}
			} else if (response.startsWith("{\"created_at\"")) {
				hideUploadProgress();
				showToast(R.string.share_success);
			}
		}
		finish();
	}

	@Override
	public void onWeiboException(WeiboException e) {
		// Any SDK exception during upload ends the screen after a toast.
		Logger.logException(e);
		showToast(R.string.share_denied_repeat);
		finish();
	}

	/**
	 * Needs network. Builds WeiboAuth from the app key, redirect URL and scope list, and starts
	 * SSO. The result comes back through onActivityResult, then authorizeCallBack, then
	 * ShareAuthListener.
	 */
	private void startWeiboAuth() {
		if(NetworkUtils.isNetworkAvailable(this)){
			weiboAuth = new WeiboAuth(this, "YOUR_WEIBO_APP_KEY", "http://www.lottery-shop.example",
					"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
			ssoHandler = new SsoHandler(this, weiboAuth);
			ssoHandler.authorize(new ShareAuthListener());
		}else{
			showPrompt(getResources().getString(R.string.not_net_connect_err));
		}
	}

	/**
	 * A valid token is saved and then an upload is started with the same message format as
	 * shareToWeibo, so a change to the post text must be made in both places. Invalid tokens,
	 * cancellation and exceptions only show a toast and leave the screen open.
	 */
	class ShareAuthListener implements WeiboAuthListener {
		@Override
		public void onComplete(Bundle values) {
			accessToken = Oauth2AccessToken.parseAccessToken(values);
			if (accessToken.isSessionValid()) {
				WeiboTokenStore.saveToken(XSHShareActivity.this, accessToken);
				StringBuilder shareMsg = new StringBuilder();
				String userInput = shareEditText.getText().toString().trim();
				if (!userInput.isEmpty()) {
					shareMsg.append(userInput);
					shareMsg.append(" ,");
				}
				shareMsg.append(" @示例官方微博 http://link.example/share");
				statusesApi = new StatusesAPI(accessToken);
				statusesApi.upload(shareMsg.toString(), shareBitmap, "0.0", "0.0",XSHShareActivity.this);
				showUploadProgress();
			} else {
				// Appends the returned code to the failure toast when one is present.
				String code = values.getString("code");
				String message = getString(R.string.weibosdk_toast_auth_failed);
				if (!TextUtils.isEmpty(code)) {
					message = message + "\nObtained the code: " + code;
				}
				Toast.makeText(XSHShareActivity.this, message,
						Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onCancel() {
			Toast.makeText(XSHShareActivity.this, R.string.weibosdk_toast_auth_canceled,
					Toast.LENGTH_LONG).show();
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Toast.makeText(XSHShareActivity.this,
					"Auth exception : " + e.getMessage(), Toast.LENGTH_LONG)
					.show();
		}
	}

	private boolean textEdited = false;
	// Rejects input once the text would exceed 250 bytes in GB18030
	InputFilter byteLengthFilter = new InputFilter() {
		// Rejects the whole insertion, not a trimmed part, once the inserted bytes plus the current
		// text outside the replaced range pass maxByteLength. GB18030 stores common Chinese characters in 2 bytes and
		// ASCII in 1, so about 125 Chinese characters fit.
		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
			try {
				// Example: the current text is "abc" (3 bytes) and two Chinese characters are
				// inserted (4 bytes), giving 7, which is accepted. With 249 bytes already present,
				// one Chinese character makes 251, so the insertion is dropped.
				byte[] sourceByteArray = source.toString().getBytes("GB18030");
				// Only the text that remains after the replacement is counted, meaning the parts
				// before dstart and after dend.
				byte[] destByteArray = (dest.subSequence(0, dstart).toString() + dest.subSequence(dend, dest.length()).toString()).getBytes("GB18030");
				if (sourceByteArray.length + destByteArray.length > maxByteLength) {
					return "";
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				// An encoding failure also rejects the insertion.
				return "";
			}
			return source;
		}
	};

	/**
	 * 分享截屏
	 */
	public Bitmap loadScreenshot(int width, int height) {
		// Decodes in two passes. The first reads only the bounds of xshshot.jpg in the storage
		// directory to choose a sample size; the second decodes at that size in ARGB_4444, using 2
		// bytes per pixel. BitmapFactory returns null when the file cannot be decoded.
		Bitmap bitmap = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;

		BitmapFactory.decodeFile(StorageDirUtil.getStorageDir(this).getPath()
				+ "/xshshot.jpg", options);
		options.inSampleSize = calculateInSampleSize(options, width, height);

		options.inPreferredConfig = Bitmap.Config.ARGB_4444;

		options.inJustDecodeBounds = false;
		bitmap = BitmapFactory.decodeFile(StorageDirUtil.getStorageDir(this).getPath()+ "/xshshot.jpg", options);
		return bitmap;
	}

	/**
	 * Divides the shorter image side by its matching target. For example, a 1440x2560 image with a
	 * 720x1280 target gives round(1440/720) = 2. A 2160x1080 image with a 1080x1920 target gives
	 * round(1080/1920) = 1. A result of 0 is treated by BitmapFactory as 1.
	 */
	private int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
		if (height > reqHeight || width > reqWidth) {
			if (width > height) {
				inSampleSize = Math.round((float) height / (float) reqHeight);
			} else {
				inSampleSize = Math.round((float) width / (float) reqWidth);
			}
		}
		return inSampleSize;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the screenshot pixels when the screen closes, because the bitmap was decoded here.
		if (shareBitmap != null && !shareBitmap.isRecycled()) {
			shareBitmap.recycle();
			shareBitmap = null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (ssoHandler != null) {
			// SSO authorization finishes only when its result is passed back through this call.
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}


	/**
	 * Shows the base class's default loading view. hideUploadProgress dismisses it.
	 */
	public void showUploadProgress() {
		showDefaultLoading();
	}

	public void hideUploadProgress() {
		dismissLoading();
	}

	

}
