/*
 * Loads the match schedule for a date. doRequest sets the date and adds the user id and token when
 * an id exists. It then uses the shared XSHApplication.scheduleType to set the jingcai and beidan
 * flags before calling getAndParseChecked.
 */
package com.jalvirex.caipiao.task;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalvirex.caipiao.commons.util.CommonUtils;
import com.jalvirex.caipiao.core.UserSession;
import com.jalvirex.caipiao.core.XSHApplication;
import com.jalvirex.caipiao.net.NetClient;
import com.jalvirex.caipiao.response.ScheduleRequst;
import com.jalvirex.caipiao.response.ScheduleResponse;

/**
 * 赛程，包含竞彩及北单
 */

public class ScheduleTask extends BaseNetTask<Void, Void, ScheduleResponse> {
    private String date = "";
    private String uid = "";
    private String token = "";
    private SharedPreferences preferences = XSHApplication.instance.getSharedPreferences("set_prefer",
                    Context.MODE_PRIVATE);

    public ScheduleTask(Context context, boolean bProgressVisible, String date, int requestCode) {
        super(context, bProgressVisible, requestCode);
        this.date = date;
    }

    @Override
    protected ScheduleResponse doRequest(Void... params) throws Throwable {
        ScheduleRequst requst = new ScheduleRequst();
        requst.setDate(this.date);
        // The id is read from UserSession on each call; when it is null or empty, neither uid nor
        // token is added.
        uid = UserSession.getUserId();
        if (uid != null && !"".equals(uid)) {
            // Same derivation as the basketball schedule: encodeString over the id followed by a
            // fixed suffix.
            token = CommonUtils.encodeString(uid + "TOKEN_SALT");
            requst.setUid(uid);
            requst.setToken(token);
        }
        // 1：竞彩，2：北单
        if (XSHApplication.scheduleType == 1) {
            // scheduleType is static state read when the request runs, so changing it after
            // construction still changes what is requested.
            requst.jingcai = 1;
            requst.beidan = 0;
        } else if (XSHApplication.scheduleType == 2) {
            requst.jingcai = 0;
            requst.beidan = 1;
        }

        return NetClient.getAndParseChecked("https://web.sportsapp.example/match/getMatchScheduleV2", requst,
                        ScheduleResponse.class);
    }

}
