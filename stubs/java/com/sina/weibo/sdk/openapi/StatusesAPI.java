// Stand-in for the Weibo SDK's status API (a service that is not here): upload posts the text and the
// picture to the Weibo stand-in in stubs/server (POST /2/statuses/upload.json through
// com.sina.weibo.sdk.net.WeiboServer), which keeps the status. The listener gets its answer (the status as
// JSON, from created_at on) or its error (a repeated text is refused).
package com.sina.weibo.sdk.openapi;

import android.graphics.Bitmap;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboServer;

import java.util.LinkedHashMap;
import java.util.Map;

public class StatusesAPI {
	private final Oauth2AccessToken accessToken;

	public StatusesAPI(Oauth2AccessToken accessToken) {
		this.accessToken = accessToken;
	}

	public void upload(String content, Bitmap image, String lat, String lon, RequestListener listener) {
		Map<String, String> fields = new LinkedHashMap<String, String>();
		fields.put("access_token", accessToken.getToken());
		fields.put("status", content);
		fields.put("lat", lat);
		fields.put("long", lon);
		WeiboServer.post("https://api.weibo.com/2/statuses/upload.json", fields, image, listener);
	}
}
