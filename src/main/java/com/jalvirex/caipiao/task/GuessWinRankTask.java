/*
 * Fetches the football rank list with a parameterless GET (null request) and parses it as
 * GuessWinResponse; the task carries no state of its own.
 */
package com.jalvirex.caipiao.task;

import android.content.Context;

import com.jalvirex.caipiao.net.NetClient;
import com.jalvirex.caipiao.response.GuessWinResponse;

public class GuessWinRankTask extends
        BaseNetTask<Void, Void, GuessWinResponse> {

    public GuessWinRankTask(Context context, boolean showWaittingDialog) {
        super(context, showWaittingDialog);
    }

    @Override
    protected GuessWinResponse doRequest(Void... arg0) throws Throwable {
        return NetClient.getAndParse("http://app.lotteryservice.example/v1.0/football/rank", null, GuessWinResponse.class);
    }

}
