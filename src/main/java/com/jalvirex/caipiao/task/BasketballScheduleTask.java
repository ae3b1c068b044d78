/*
 * Loads the basketball schedule for one date. doRequest puts the date in a
 * ScheduleBasketballRequst and adds the user id plus a derived token when UserSession reports a
 * non-empty id. It then sends the request through getAndParseChecked.
 */
package com.jalvirex.caipiao.task;

import android.content.Context;

import com.jalvirex.caipiao.commons.util.CommonUtils;
import com.jalvirex.caipiao.core.UserSession;
import com.jalvirex.caipiao.net.NetClient;
import com.jalvirex.caipiao.response.ScheduleBasketballRequst;
import com.jalvirex.caipiao.response.ScheduleBasketballResponse;

/**
 * 篮球赛程
 */

public class BasketballScheduleTask extends
        BaseNetTask<Void, Void, ScheduleBasketballResponse> {
    private String date = "";
    /**
     * uid and token are rewritten on each doRequest call; they only carry values into the request.
     */
    private String uid = "";
    private String token = "";

    public BasketballScheduleTask(Context context, boolean bProgressVisible,
            String date, int requestCode) {
        // requestCode goes to BaseNetTask unchanged.
        super(context, bProgressVisible, requestCode);
        this.date = date;
    }

    @Override
    protected ScheduleBasketballResponse doRequest(Void... params)
            throws Throwable {
        ScheduleBasketballRequst requst = new ScheduleBasketballRequst();
        requst.setDate(this.date);
        // The id is read when the request runs, not at construction, so a session change in
        // between is picked up.
        uid = UserSession.getUserId();
        if (uid != null && !"".equals(uid)) {
            // The token is CommonUtils.encodeString applied to the id with a fixed suffix
            // appended; for an id of 123 the input string is 123TOKEN_SALT. Without an id, neither
            // uid nor token is set.
            token = CommonUtils.encodeString(uid + "TOKEN_SALT");
            requst.setUid(uid);
            requst.setToken(token);
        }
        return NetClient
                .getAndParseChecked(
                        "https://web.sportsapp.example/api/basketball/schedule",
                        requst, ScheduleBasketballResponse.class);
    }

}
