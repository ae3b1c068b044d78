// Stand-in for the Weibo SDK's authorization settings (a sign-in service that is not here): keeps
// the app key, redirect address and scope the app hands in.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class WeiboAuth {
	private final Context context;
	private final String appKey;
	private final String redirectUrl;
	private final String scope;

	public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
		this.context = context;
		this.appKey = appKey;
		this.redirectUrl = redirectUrl;
		this.scope = scope;
	}

}
