/*
 * Adds a follow for a given mid. The constructor stores mid and a numeric type, and doRequest puts
 * both into a SetFocusRequst sent with getAndParseChecked.
 */
package com.jalvirex.caipiao.task;

import android.content.Context;

import com.jalvirex.caipiao.net.NetClient;
import com.jalvirex.caipiao.response.SetFocusRequst;
import com.jalvirex.caipiao.response.SetFocusResponse;

// 关注
public class SetFocusTask extends BaseNetTask<Void, Void, SetFocusResponse> {

    private String mid = "";
    /**
     * The default 1 is always overwritten by the only constructor.
     */
    private int type = 1;

    public SetFocusTask(Context context, boolean bProgressVisible, String mid,
                    int type) {
        super(context, bProgressVisible);
        this.mid = mid;
        this.type = type;
    }

    @Override
    protected SetFocusResponse doRequest(Void... params)
                    throws Throwable {
        SetFocusRequst requst = new SetFocusRequst();
        requst.setMid(mid);
        // The int is sent as its decimal text, so a type of 2 becomes "2".
        requst.type = type + "";
        return NetClient.getAndParseChecked("https://app.sportsapp.example/follow/add", requst,
                        SetFocusResponse.class);
    }

}
