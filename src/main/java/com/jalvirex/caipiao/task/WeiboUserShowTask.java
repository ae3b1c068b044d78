/*
 * Fetches user info from a URL the caller builds in full and parses the reply into a
 * WeiboUserShowResponse.
 */
package com.jalvirex.caipiao.task;

import android.content.Context;

import com.jalvirex.caipiao.net.NetClient;
import com.jalvirex.caipiao.response.WeiboUserShowResponse;

/**
 * 新浪微博获取用户信息  
 */

public class WeiboUserShowTask extends BaseNetTask<Void, Void, WeiboUserShowResponse> {

    /**
     * The complete request address, passed to getAndParse unchanged.
     */
    String url;

    public WeiboUserShowTask(Context context, String url) {
        super(context);
        this.url = url;
    }

    @Override
    protected WeiboUserShowResponse doRequest(Void... params) throws Throwable {
        return NetClient.getAndParse(url, null, WeiboUserShowResponse.class);
    }

}
