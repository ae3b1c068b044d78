/*
 * Fetches basketball match data for one match id with a GET and parses the reply as
 * MatchDataBasketballResponse; the request is a SetFocusRequst with only its mid set.
 */
package com.jalvirex.caipiao.task;

import android.content.Context;

import com.jalvirex.caipiao.net.NetClient;
import com.jalvirex.caipiao.response.MatchDataBasketballResponse;
import com.jalvirex.caipiao.response.SetFocusRequst;

public class BasketballMatchDataTask extends BaseNetTask<Void, Void, MatchDataBasketballResponse> {

    private String mid;
    private boolean unusedFlag;
    public BasketballMatchDataTask(Context context, boolean showWaittingDialog,
                                   String mid, boolean unusedFlag) {
        super(context, showWaittingDialog);
        this.mid = mid;
        this.unusedFlag = unusedFlag;
    }

    @Override
    protected MatchDataBasketballResponse doRequest(Void... params) throws Throwable {

        // SetFocusRequst serves here as the generic match-keyed request, and the id goes in
        // through setMid.
        SetFocusRequst request = new SetFocusRequst();
        request.setMid(mid);
        return NetClient.getAndParse("http://web.lotteryservice.example/api/basketball/data",
                request, MatchDataBasketballResponse.class);
    }
}
