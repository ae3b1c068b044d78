/*
 * Fetches analysis for one match from one of two endpoints, the library variant when useLibrary is
 * true and the plain one otherwise. It sends mid in a SetFocusRequst and parses either reply as
 * MatchAnalysisResponse.
 */
package com.jalvirex.caipiao.task;

import android.content.Context;

import com.jalvirex.caipiao.net.NetClient;
import com.jalvirex.caipiao.response.MatchAnalysisResponse;
import com.jalvirex.caipiao.response.SetFocusRequst;

public class MatchAnalysisTask extends BaseNetTask<Void, Void, MatchAnalysisResponse> {

    private String mid;
    private boolean useLibrary;

    public MatchAnalysisTask(Context context, boolean showWaittingDialog,
                             String mid, boolean useLibrary) {
        super(context, showWaittingDialog);
        this.mid = mid;
        this.useLibrary = useLibrary;
    }

    @Override
    protected MatchAnalysisResponse doRequest(Void... params) throws Throwable {

        SetFocusRequst request = new SetFocusRequst();
        // mid is assigned to the field directly, unlike MatchDataTask, which calls setMid.
        request.mid = mid;
        return useLibrary ? NetClient.getAndParse("http://app.lotteryservice.example/analysis_v2/lib",
                request, MatchAnalysisResponse.class) : NetClient.getAndParse("http://app.lotteryservice.example/analysis_v2",
                request, MatchAnalysisResponse.class);
    }

}
