/*
 * Loads match detail addressed by either a match id or an event id, as idType says, from the
 * library or the regular v2 endpoint depending on useLibrary, and parses the GET reply as
 * MatchDetailResponse.
 */
package com.jalvirex.caipiao.task;

import android.content.Context;

import com.jalvirex.caipiao.net.NetClient;
import com.jalvirex.caipiao.response.MatchDetailResponse;
import com.jalvirex.caipiao.response.SetFocusRequst;

public class MatchDetailTask extends BaseNetTask<Void, Void, MatchDetailResponse> {

    private String matchId;
    private int idType;
    private boolean useLibrary;

    public MatchDetailTask(Context context, boolean showWaittingDialog,
                           String matchId, int idType, boolean useLibrary) {
        super(context, showWaittingDialog);
        this.matchId = matchId;
        this.idType = idType;
        this.useLibrary = useLibrary;
    }

    @Override
    protected MatchDetailResponse doRequest(Void... params) throws Throwable {

        SetFocusRequst request = new SetFocusRequst();
        // idType 1 sends matchId through setMid and 2 sends it as event_id; other values send no
        // key, e.g. idType 3 with useLibrary true queries the library endpoint with no match key.
        if (idType == 1) {
            request.setMid(matchId);
        } else if (idType == 2) {
            request.event_id = matchId;
        }

        return useLibrary ? NetClient.getAndParse("http://web.lotteryservice.example/api/match_lib_v2/detail",
                request, MatchDetailResponse.class) : NetClient.getAndParse("http://web.lotteryservice.example/api/match_v2/detail",
                request, MatchDetailResponse.class);
    }

}
