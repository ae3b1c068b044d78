/*
 * Loads odds detail for one match and company in one of three markets. doRequest picks a URL from
 * the oddType code and the useLibrary flag. It then sends the match and company ids in an
 * OddDetailRequst through NetClient.getAndParse to get an OddDetailResponse. Unlike
 * BasketballOddDetailTask, the market is encoded in the URL rather than in a request field.
 */
package com.jalvirex.caipiao.task;

import android.content.Context;

import com.jalvirex.caipiao.net.NetClient;
import com.jalvirex.caipiao.response.OddDetailRequst;
import com.jalvirex.caipiao.response.OddDetailResponse;

public class OddDetailTask extends BaseNetTask<Void, Void, OddDetailResponse> {

	private int oddType = 1;
	
	private String companyId;
	
	private String matchId;
	private boolean useLibrary;
	
	public OddDetailTask(Context context, boolean showDialog,int oddType,String companyId,String matchId,boolean useLibrary){
		super(context, showDialog);
		this.oddType = oddType;
		this.companyId = companyId;
		this.matchId = matchId;
		this.useLibrary = useLibrary;
	}
	
	@Override
	protected OddDetailResponse doRequest(Void... params)
			throws Throwable {
		// There are six URLs in all: the library or the regular path, combined with euro (1), asia
		// (2) or over/under (3). For example, useLibrary false with oddType 3 gives
		// match_v2/overUnderOddDetail. Any other code leaves url null.
		String url = null;
		if(useLibrary){
			if(oddType == 1){
				url = "http://web.lottery.example/api/match_lib_v2/euroOddDetail";
			}else if(oddType == 2){
				url = "http://web.lottery.example/api/match_lib_v2/asiaOddDetail";
			}else if(oddType == 3){
				url = "http://web.lottery.example/api/match_lib_v2/overUnderOddDetail";
			}
		}else{
			if(oddType == 1){
				url = "http://web.lottery.example/api/match_v2/euroOddDetail";
			}else if(oddType == 2){
				url = "http://web.lottery.example/api/match_v2/asiaOddDetail";
			}else if(oddType == 3){
				url = "http://web.lottery.example/api/match_v2/overUnderOddDetail";
			}
		}	
		
		OddDetailRequst oddDetailRequst = new OddDetailRequst();
		oddDetailRequst.setMid(matchId);
		oddDetailRequst.setCompany_id(companyId);
		return NetClient.getAndParse(url, oddDetailRequst, OddDetailResponse.class);
	}

}
