/*
 * Loads one page of the square list. It sends the caller's lastId and a fixed page size in a
 * SquareRequst and parses the reply as a SquareResponse.
 */
package com.jalvirex.caipiao.task;

import android.content.Context;

import com.jalvirex.caipiao.net.NetClient;
import com.jalvirex.caipiao.response.SquareRequst;
import com.jalvirex.caipiao.response.SquareResponse;

/**
 * 广场列表
 */

public class SquareTask extends BaseNetTask<Void, Void, SquareResponse> {
    /**
     * The default of "1" never reaches a request, since the sole constructor assigns the caller's
     * value.
     */
    private String lastId = "1";

    public SquareTask(Context context, boolean bProgressVisible, String lastId) {
        super(context, bProgressVisible);
        this.lastId = lastId;
    }

    @Override
    protected SquareResponse doRequest(Void... params) throws Throwable {
        SquareRequst requst = new SquareRequst();
        requst.last_id = this.lastId;
        // The page size is fixed at 20 for every call; callers cannot change it.
        requst.page_size = 20;
        return NetClient.getAndParse("https://web.sportsapp.example/api/squere",
                requst, SquareResponse.class);
    }

}
