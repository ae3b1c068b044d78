/*
 * Uploads an avatar by passing a caller-built HttpEntity to NetClient.uploadAndParse and parsing
 * the reply as an AvatarUploadResponse.
 */
package com.jalvirex.caipiao.task;

import android.content.Context;

import com.jalvirex.caipiao.net.NetClient;
import com.jalvirex.caipiao.response.AvatarUploadResponse;

import org.apache.http.HttpEntity;

/**
 * 头像上传
 */

public class AvatarUploadTask extends BaseNetTask<Void, Void, AvatarUploadResponse> {

	/**
	 * The body is built entirely by the caller; this class sends it as given and never inspects
	 * it.
	 */
	private HttpEntity entity;

	public AvatarUploadTask(Context context, boolean bProgressVisible, HttpEntity entity) {
		super(context, bProgressVisible);
		this.entity = entity;
	}

	@Override
	protected AvatarUploadResponse doRequest(Void... params) throws Throwable {
		return NetClient.uploadAndParse("https://app.sportsapp.example/avatar/upload", entity, AvatarUploadResponse.class);
	}

}
