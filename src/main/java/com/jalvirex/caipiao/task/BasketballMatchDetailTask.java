/*
 * Loads the detail of one basketball schedule entry, addressed by either a record id or an event
 * id depending on idType, and parses the GET reply as MatchDetailBasketballResponse.
 */
package com.jalvirex.caipiao.task;

import android.content.Context;

import com.jalvirex.caipiao.net.NetClient;
import com.jalvirex.caipiao.response.MatchDetailBasketballResponse;
import com.jalvirex.caipiao.response.SetFocusRequst;

public class BasketballMatchDetailTask extends BaseNetTask<Void, Void, MatchDetailBasketballResponse> {

    private String matchId;
    private int idType;
    private boolean unusedFlag;
    public BasketballMatchDetailTask(Context context, boolean showWaittingDialog,
                                     String matchId, int idType, boolean unusedFlag ) {
        super(context, showWaittingDialog);
        this.matchId = matchId;
        this.idType = idType;
        this.unusedFlag = unusedFlag;
    }

    @Override
    protected MatchDetailBasketballResponse doRequest(Void... params) throws Throwable {

        SetFocusRequst request = new SetFocusRequst();
        // idType 1 sends matchId as id and 2 sends it as event_id; any other value sends the
        // request with neither field set, e.g. idType 0 gives no match key.
        if (idType == 1) {
            request.id = matchId;
        } else if (idType == 2) {
            request.event_id = matchId;
        }

        return NetClient.getAndParse("http://web.lotteryservice.example/api/basketball/schedule/detail",
                request, MatchDetailBasketballResponse.class);
    }
}
