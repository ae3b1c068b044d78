/*
 * Changes the user's nickname by putting it in the nick_name query parameter of a GET and parsing
 * the reply as a BasicResponse.
 */
package com.jalvirex.caipiao.task;

import android.content.Context;

import com.jalvirex.caipiao.net.NetClient;
import com.jalvirex.caipiao.response.BasicResponse;

/**
 * 修改昵称
 */

public class ModifyNicknameTask extends BaseNetTask<Void, Void, BasicResponse> {
    String nickname;

    public ModifyNicknameTask(Context context, String nickname) {
        super(context);
        this.nickname = nickname;
    }

    @Override
    protected BasicResponse doRequest(Void... params) throws Throwable {
        // The nickname is concatenated exactly as given, so a null value becomes the text null in
        // the query.
        return NetClient.getAndParse("https://app.sportsapp.example/v1.0/user/modify_nickname?nick_name=" + nickname, null,
                        BasicResponse.class);
    }

}
