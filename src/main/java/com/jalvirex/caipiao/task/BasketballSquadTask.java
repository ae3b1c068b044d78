/*
 * Requests the basketball situation endpoint for one match, keyed by mid through a SetFocusRequst,
 * and parses the GET reply as MatchBasketballSquadResponse.
 */
package com.jalvirex.caipiao.task;

import android.content.Context;

import com.jalvirex.caipiao.net.NetClient;
import com.jalvirex.caipiao.response.MatchBasketballSquadResponse;
import com.jalvirex.caipiao.response.SetFocusRequst;

public class BasketballSquadTask extends BaseNetTask<Void, Void, MatchBasketballSquadResponse> {

    private String mid;
    private boolean unusedFlag;
    /**
     * mid is stored as given and later passed to setMid unchanged, null included.
     */
    public BasketballSquadTask(Context context, boolean showWaittingDialog,
                           String mid, boolean unusedFlag) {
        super(context, showWaittingDialog);
        this.mid = mid;
        this.unusedFlag = unusedFlag;
    }

    @Override
    protected MatchBasketballSquadResponse doRequest(Void... params) throws Throwable {

        // Only mid is filled in; the other SetFocusRequst fields stay at their defaults.
        SetFocusRequst request = new SetFocusRequst();
        request.setMid(mid);
        return NetClient.getAndParse("http://web.lotteryservice.example/api/basketball/situation",
                request, MatchBasketballSquadResponse.class);
    }

}
