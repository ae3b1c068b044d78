/*
 * Sends a like for one item. The constructor stores the id, and doRequest puts it into a
 * PointRequst sent with getAndParse, returning a PointResponse.
 */
package com.jalvirex.caipiao.task;

import android.content.Context;

import com.jalvirex.caipiao.net.NetClient;
import com.jalvirex.caipiao.response.PointRequst;
import com.jalvirex.caipiao.response.PointResponse;

/**
 * 点赞接口
 */

public class PointUpTask extends BaseNetTask<Void, Void, PointResponse> {
    private String id;

    public PointUpTask(Context context, boolean bProgressVisible, String id) {
        super(context, bProgressVisible);
        this.id = id;
    }

    @Override
    protected PointResponse doRequest(Void... params) throws Throwable {
        // A new request is built on each execution, so reusing the id is up to the caller.
        PointRequst requst = new PointRequst();
        requst.setId(this.id);
        return NetClient.getAndParse("https://app.sportsapp.example/analysis_v2/point_up", requst,
                        PointResponse.class);
    }

}
