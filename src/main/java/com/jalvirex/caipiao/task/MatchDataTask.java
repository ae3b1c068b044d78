/*
 * Fetches match data for one mid, picking the match_lib_v2 endpoint when useLibrary is true and
 * match_v2 otherwise; both return MatchDataResponse from the same SetFocusRequst.
 */
package com.jalvirex.caipiao.task;

import android.content.Context;

import com.jalvirex.caipiao.net.NetClient;
import com.jalvirex.caipiao.response.MatchDataResponse;
import com.jalvirex.caipiao.response.SetFocusRequst;

public class MatchDataTask extends BaseNetTask<Void, Void, MatchDataResponse> {

    private String mid;
    private boolean useLibrary;

    public MatchDataTask(Context context, boolean showWaittingDialog,
                         String mid, boolean useLibrary) {
        super(context, showWaittingDialog);
        this.mid = mid;
        this.useLibrary = useLibrary;
    }

    @Override
    protected MatchDataResponse doRequest(Void... params) throws Throwable {

        SetFocusRequst request = new SetFocusRequst();
        request.setMid(mid);
        // The flag changes only the URL; the request and response types stay the same, so callers
        // handle both sources alike.
        return useLibrary ? NetClient.getAndParse("http://web.lotteryservice.example/api/match_lib_v2/data",
                request, MatchDataResponse.class) : NetClient.getAndParse("http://web.lotteryservice.example/api/match_v2/data",
                request, MatchDataResponse.class);
    }
}
