/*
 * Sends the finishing request for WeiboActionInvitedActivity through UrlFetchTask. When the
 * superclass reports success, it shows the server's message as a toast and closes the activity.
 */
package com.jalvirex.caipiao.weiboactioin;

import android.content.Context;

import com.jalvirex.caipiao.response.BasicResponse;
import com.jalvirex.caipiao.task.UrlFetchTask;

class WeiboActionInvitedFinishTask extends UrlFetchTask {

    private final WeiboActionInvitedActivity activity;

    WeiboActionInvitedFinishTask(WeiboActionInvitedActivity activity, Context context, String request) {
        super(context, request);
        this.activity = activity;
    }

    @Override
    protected void onSuccess(BasicResponse response) {
        activity.showToastText(response.message);
        activity.finish();
    }

}
