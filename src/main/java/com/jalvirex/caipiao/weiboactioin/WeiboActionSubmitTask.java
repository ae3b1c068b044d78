package com.jalvirex.caipiao.weiboactioin;

import android.content.Context;

import com.jalvirex.caipiao.response.BasicResponse;
import com.jalvirex.caipiao.task.InviteSubmitTask;

class WeiboActionSubmitTask extends InviteSubmitTask {

    private final WeiboActionActivity activity;

    WeiboActionSubmitTask(WeiboActionActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }

    @Override
    protected void onSuccess(BasicResponse response) {
        if (response != null) {
            if (response.code == 0) {
                activity.uiHandler.sendEmptyMessage(1);
            } 
            activity.showWarning(response.message);
        }
    }

}
