/*
 * Fetches an arbitrary caller-supplied URL without a request object and parses the reply into a
 * BasicResponse.
 */
package com.jalvirex.caipiao.task;

import android.content.Context;

import com.jalvirex.caipiao.net.NetClient;
import com.jalvirex.caipiao.response.BasicResponse;

/**
 * 请求指定url
 */

public class UrlFetchTask extends BaseNetTask<Void, Void, BasicResponse> {

    /**
     * Used unchanged as the full request address.
     */
    String url;
    public UrlFetchTask(Context context, String url) {
        super(context);
        this.url = url;
    }

    

    @Override
    protected BasicResponse doRequest(Void... params) throws Throwable {
        return NetClient.getAndParse(url, null,
                        BasicResponse.class);
    }

}
