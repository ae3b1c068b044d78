/*
 * Asks the server whether a newer app version exists and parses the reply into an UpdateResponse.
 * No request object is sent.
 */
package com.jalvirex.caipiao.task;

import android.content.Context;

import com.jalvirex.caipiao.net.NetClient;
import com.jalvirex.caipiao.response.UpdateResponse;

/**
 * 检测是否有新版
 */

public class AboutUpdateTask extends BaseNetTask<Void, Void, UpdateResponse> {

    /**
     * All three flags go unchanged to the matching BaseNetTask constructor, which decides what
     * they do.
     */
    public AboutUpdateTask(boolean bProgressVisible, Context context, boolean cancel) {
        super(bProgressVisible, context, cancel);
    }

    @Override
    protected UpdateResponse doRequest(Void... params) throws Throwable {
        return NetClient.getAndParse("https://app.sportsapp.example/v1.0/about/update", null,
                        UpdateResponse.class);
    }

}
