/*
 * Loads the friend list for the invite activity by appending userId straight onto the endpoint
 * path, then parses the reply into a WeiboActionFriendResponse.
 */
package com.jalvirex.caipiao.task;

import android.content.Context;

import com.jalvirex.caipiao.net.NetClient;
import com.jalvirex.caipiao.response.WeiboActionFriendResponse;

/**
 * 邀请活动 好友列表
 */

public class ActFriendsTask extends BaseNetTask<Void, Void, WeiboActionFriendResponse>{

    String userId;
    public ActFriendsTask(Context context, String userId) {
        super(context);
        this.userId = userId;
    }

    @Override
    protected WeiboActionFriendResponse doRequest(Void... params)
                    throws Throwable {
        // No separator is added, so the id text directly follows the last path segment; a null
        // userId is appended as the text null.
        return NetClient.getAndParse("https://app.sportsapp.example/v1.0/act/get_friends" + userId
                        , null, WeiboActionFriendResponse.class);
    }
}
