// Stand-in for the Weibo SDK's single sign-on (a sign-in service that is not here): the Weibo app
// is not installed and no sign-in page can be reached, so every authorization reports a cancel.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {
	private final Activity activity;
	private final WeiboAuth weiboAuth;

	public SsoHandler(Activity activity, WeiboAuth weiboAuth) {
		this.activity = activity;
		this.weiboAuth = weiboAuth;
	}

	public void authorize(final WeiboAuthListener listener) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				listener.onCancel();
			}
		});
	}

	/** No sign-in screen is started, so there is no result to finish. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
