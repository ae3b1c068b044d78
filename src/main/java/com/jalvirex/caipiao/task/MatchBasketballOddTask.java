/*
 * Requests the basketball odds for a single match. It puts the match id into a SetFocusRequst and
 * passes it with a fixed URL to NetClient.getAndParse, which yields the MatchBasketballOddResponse
 * returned by doRequest.
 */
package com.jalvirex.caipiao.task;

import android.content.Context;

import com.jalvirex.caipiao.net.NetClient;
import com.jalvirex.caipiao.response.MatchBasketballOddResponse;
import com.jalvirex.caipiao.response.SetFocusRequst;

public class MatchBasketballOddTask extends BaseNetTask<Void, Void, MatchBasketballOddResponse> {

	private String matchId;
	private boolean useLibrary;
	
	public MatchBasketballOddTask(Context context, boolean showDialog,String matchId,boolean useLibrary){
		super(context, showDialog);
		this.matchId = matchId;
		this.useLibrary = useLibrary;
	}
	
	@Override
	protected MatchBasketballOddResponse doRequest(Void... params)
			throws Throwable {
		SetFocusRequst setFocusRequst = new SetFocusRequst();
		// The match id is the only value placed on the request.
		setFocusRequst.mid = matchId;
		
		return NetClient.getAndParse("http://web.lottery.example/api/basketball/odds", setFocusRequst, MatchBasketballOddResponse.class);
	}
}
