/*
 * Loads odds for one match by sending the match id in a SetFocusRequst to either the match_lib_v2
 * or the match_v2 odd endpoint, depending on useLibrary. It returns the parsed MatchOddResponse.
 */
package com.jalvirex.caipiao.task;

import android.content.Context;

import com.jalvirex.caipiao.net.NetClient;
import com.jalvirex.caipiao.response.MatchOddResponse;
import com.jalvirex.caipiao.response.SetFocusRequst;

public class MatchOddTask extends BaseNetTask<Void, Void, MatchOddResponse> {
	
	private String matchId;
	private boolean useLibrary;
	
	public MatchOddTask(Context context, boolean isShowDialog,String matchId,boolean useLibrary){
		super(context, isShowDialog);
		this.matchId = matchId;
		this.useLibrary = useLibrary;
	}

	@Override
	protected MatchOddResponse doRequest(Void... params) throws Throwable {
		SetFocusRequst setFocusRequst = new SetFocusRequst();
		setFocusRequst.setMid(matchId);
		
		MatchOddResponse matchOddResponse;
		// Only the URL depends on useLibrary; both branches use the same request and response
		// class.
		if(useLibrary){
			matchOddResponse = NetClient.getAndParse("http://web.lottery.example/api/match_lib_v2/odd", setFocusRequst, MatchOddResponse.class);			
		}else{
			matchOddResponse = NetClient.getAndParse("http://web.lottery.example/api/match_v2/odd", setFocusRequst, MatchOddResponse.class);
		}
		
		return matchOddResponse;
	}

}
