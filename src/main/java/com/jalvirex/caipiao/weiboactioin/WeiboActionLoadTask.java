/*
 * Loads the followed-friend list for WeiboActionActivity through FriendsTask. A response with code
 * 0 and non-null data replaces friendList and sends message 0 to uiHandler. Any other response
 * shows its message as a warning.
 */
package com.jalvirex.caipiao.weiboactioin;

import android.content.Context;

import com.jalvirex.caipiao.response.WeiboActionFriendResponse;
import com.jalvirex.caipiao.response.WeiboActionFriendResponse.AttentionFriendInfo;
import com.jalvirex.caipiao.task.FriendsTask;

class WeiboActionLoadTask extends FriendsTask {

    private final WeiboActionActivity activity;

    WeiboActionLoadTask(WeiboActionActivity activity, Context context, String request) {
        super(context, request);
        this.activity = activity;
    }

    @Override
    protected void onSuccess(WeiboActionFriendResponse response) {
        if (response.code == 0 && response.data != null) {
            // The response's list is used as it is, so the padding below also changes
            // response.data.
            activity.friendList = response.data;
            // pad the list to an even number of items
            if (activity.friendList.size() % 2 != 0) {
                activity.friendList.add(new AttentionFriendInfo());
            }
            activity.uiHandler.sendEmptyMessage(0);
        } else {
            activity.showWarning(response.message);
        }
    }

}
