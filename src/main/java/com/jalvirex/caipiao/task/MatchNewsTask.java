/*
 * Loads news for one match, choosing between two endpoints by the useLibrary flag given at
 * construction. The match id goes into a SetFocusRequst, and the parsed MatchInformationResponse
 * is returned.
 */
package com.jalvirex.caipiao.task;

import android.content.Context;

import com.jalvirex.caipiao.net.NetClient;
import com.jalvirex.caipiao.response.MatchInformationResponse;
import com.jalvirex.caipiao.response.SetFocusRequst;

public class MatchNewsTask extends BaseNetTask<Void, Void, MatchInformationResponse> {
	
	private String matchId;
	private boolean useLibrary;
	
	public MatchNewsTask(Context context, boolean isShowDialog,String matchId,boolean useLibrary){
		super(context, isShowDialog);
		this.matchId = matchId;
		this.useLibrary = useLibrary;
	}

	@Override
	protected MatchInformationResponse doRequest(Void... params)
			throws Throwable {
		SetFocusRequst setFocusRequst = new SetFocusRequst();
		setFocusRequst.setMid(matchId);
		MatchInformationResponse matchInformationResponse;
		// When useLibrary is true the match_lib_v2 path is used, and when it is false the match_v2
		// path is used. The request object and the response class are the same on both branches.
		if(useLibrary){
			matchInformationResponse = NetClient.getAndParse("http://web.lottery.example/api/match_lib_v2/news", setFocusRequst, MatchInformationResponse.class);			
		}else{
			matchInformationResponse = NetClient.getAndParse("http://web.lottery.example/api/match_v2/news", setFocusRequst, MatchInformationResponse.class);
		}
		return matchInformationResponse;
	}

}
