/*
 * Uploads chat content by passing a caller-built HttpEntity to NetClient.uploadAndParse and
 * parsing the reply as an UploadResponse.
 */
package com.jalvirex.caipiao.task;

import android.content.Context;

import com.jalvirex.caipiao.net.NetClient;
import com.jalvirex.caipiao.response.UploadResponse;

import org.apache.http.HttpEntity;

/**
 * 聊天上传
 */

public class ChatUploadTask extends BaseNetTask<Void, Void, UploadResponse> {

    /**
     * The body is built by the caller and sent as given.
     */
    private HttpEntity entity;

    public ChatUploadTask(Context context, boolean bProgressVisible, HttpEntity entity) {
        super(context, bProgressVisible);
        this.entity = entity;
    }

    @Override
    protected UploadResponse doRequest(Void... params) throws Throwable {
        return NetClient.uploadAndParse("https://app.sportsapp.example/chat/upload", entity, UploadResponse.class);
    }

}
