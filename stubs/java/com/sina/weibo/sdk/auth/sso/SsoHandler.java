// Stand-in for the Weibo SDK's single sign-on (a sign-in service that is not here). The Weibo app is not
// installed, so authorize shows Weibo's authorization page, here a plain dialog: 授权 approves; 取消 or
// back cancels (onCancel). Approving asks the Weibo stand-in in stubs/server for a token
// (POST /oauth2/access_token through com.sina.weibo.sdk.net.WeiboServer): its answer goes to onComplete as
// a Bundle of strings (uid, access_token, expires_in in seconds); an error answer or no answer goes to
// onWeiboException.
// The Weibo account: the stand-in pairs each app user with one account of stubs/server/data/weibo.json, the
// first one no other app user holds, the first time that user signs in, and keeps the pair. It knows the app
// user by the app's session that the request carries; with no app user logged in it signs in the first
// account no app user holds, paired with no one (the phone's own Weibo account, whoever uses the app).
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboServer;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class SsoHandler {
	private final Activity activity;
	private final WeiboAuth weiboAuth;

	public SsoHandler(Activity activity, WeiboAuth weiboAuth) {
		this.activity = activity;
		this.weiboAuth = weiboAuth;
	}

	public void authorize(final WeiboAuthListener listener) {
		new AlertDialog.Builder(activity).setTitle("微博授权").setMessage("允许此应用使用你的微博账号登录？")
				.setPositiveButton("授权", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						requestToken(listener);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.onCancel();
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						listener.onCancel();
					}
				}).show();
	}

	private void requestToken(final WeiboAuthListener listener) {
		WeiboServer.post("https://api.weibo.com/oauth2/access_token", new HashMap<String, String>(), null, new RequestListener() {
			@Override
			public void onComplete(String response) {
				Bundle values = new Bundle();
				try {
					JSONObject token = new JSONObject(response);
					for (Iterator<String> keys = token.keys(); keys.hasNext();) {
						String key = keys.next();
						values.putString(key, token.getString(key));
					}
				} catch (JSONException e) {
					listener.onWeiboException(new WeiboException(e.toString()));
					return;
				}
				listener.onComplete(values);
			}

			@Override
			public void onWeiboException(WeiboException e) {
				listener.onWeiboException(e);
			}
		});
	}

	/** No screen is started for a result (the authorization page is a dialog), so there is no result to finish. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
