/*
 * Fetches situation data for one match. The match id is wrapped in a SetFocusRequst and sent to
 * the situation endpoint under match_lib_v2 or match_v2, chosen by useLibrary, and the result is a
 * MatchSquadResponse.
 */
package com.jalvirex.caipiao.task;

import android.content.Context;

import com.jalvirex.caipiao.net.NetClient;
import com.jalvirex.caipiao.response.MatchSquadResponse;
import com.jalvirex.caipiao.response.SetFocusRequst;

public class MatchSquadTask extends BaseNetTask<Void, Void, MatchSquadResponse> {

	private String matchId;
	private boolean useLibrary;
	
	public MatchSquadTask(Context context, boolean isShowDialog,String matchId,boolean useLibrary){
		super(context, isShowDialog);
		this.matchId = matchId;
		this.useLibrary = useLibrary;
	}
	
	@Override
	protected MatchSquadResponse doRequest(Void... params) throws Throwable {
		SetFocusRequst setFocusRequst = new SetFocusRequst();
		setFocusRequst.setMid(matchId);
		
		MatchSquadResponse matchSquadResponse;
		// When useLibrary is true the library path is used; otherwise the regular match path is
		// used. The request contents are the same either way.
		if(useLibrary){
			matchSquadResponse = NetClient.getAndParse("http://web.lottery.example/api/match_lib_v2/situation", setFocusRequst, MatchSquadResponse.class);			
		}else{
			matchSquadResponse = NetClient.getAndParse("http://web.lottery.example/api/match_v2/situation", setFocusRequst, MatchSquadResponse.class);
		}
		return matchSquadResponse;
	}

}
