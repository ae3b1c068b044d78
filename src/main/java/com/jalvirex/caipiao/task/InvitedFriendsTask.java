/*
 * Loads the list of friends already invited in the invite activity by appending userId directly
 * onto the endpoint path, then parses a WeiboInvitedFriendsResponse.
 */
package com.jalvirex.caipiao.task;

import android.content.Context;

import com.jalvirex.caipiao.net.NetClient;
import com.jalvirex.caipiao.response.WeiboInvitedFriendsResponse;

/**
 * 邀请活动 已邀请好友列表
 */

public class InvitedFriendsTask extends BaseNetTask<Void, Void, WeiboInvitedFriendsResponse>{

    String userId;
    public InvitedFriendsTask(Context context, String userId) {
        super(context);
        this.userId = userId;
    }

    @Override
    protected WeiboInvitedFriendsResponse doRequest(Void... params)
                    throws Throwable {
        // No separator is inserted before the id, and a null userId becomes the text null in the
        // path.
        return NetClient.getAndParse("https://app.sportsapp.example/v1.0/act/get_invited_friends" + userId
                        , null, WeiboInvitedFriendsResponse.class);
    }
    
}
