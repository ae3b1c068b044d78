/*
 * Submits the invitation for WeiboActionActivity through SubmitInviteTask. A null response is
 * ignored. Code 0 also sends message 1 to messageHandler, and the server message is shown as a
 * prompt whether the call succeeded or not.
 */
package com.jalvirex.caipiao.weiboactioin;

import android.content.Context;

import com.jalvirex.caipiao.response.BasicResponse;
import com.jalvirex.caipiao.task.SubmitInviteTask;

class WeiboActionSubmitTask extends SubmitInviteTask {

    private final WeiboActionActivity activity;

    WeiboActionSubmitTask(WeiboActionActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }

    @Override
    protected void onSuccess(BasicResponse response) {
        if (response != null) {
            if (response.code == 0) {
                activity.messageHandler.sendEmptyMessage(1);
            } 
            activity.showPrompt(response.message);
        }
    }

}
