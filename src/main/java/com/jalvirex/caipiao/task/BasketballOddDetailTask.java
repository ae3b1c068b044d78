/*
 * Fetches basketball odds detail for one match and one company. The constructor stores the match
 * id, the company id and an odd type code. doRequest turns the code into a type string on an
 * OddDetailRequst and passes the request to NetClient.getAndParse, which yields an
 * OddDetailBasketballResponse.
 */
package com.jalvirex.caipiao.task;

import android.content.Context;

import com.jalvirex.caipiao.net.NetClient;
import com.jalvirex.caipiao.response.OddDetailBasketballResponse;
import com.jalvirex.caipiao.response.OddDetailRequst;

public class BasketballOddDetailTask extends BaseNetTask<Void, Void, OddDetailBasketballResponse> {

	private int oddType = 1;
	
	private String companyId;
	
	private String matchId;
	private boolean useLibrary;
	
	public BasketballOddDetailTask(Context context, boolean showDialog,int oddType,String companyId,String matchId,boolean useLibrary){
		super(context, showDialog);
		this.oddType = oddType;
		this.companyId = companyId;
		this.matchId = matchId;
		this.useLibrary = useLibrary;
	}
	
	@Override
	protected OddDetailBasketballResponse doRequest(Void... params)
			throws Throwable {
		OddDetailRequst oddDetailRequst = new OddDetailRequst();
		oddDetailRequst.setMid(matchId);
		oddDetailRequst.setCompany_id(companyId);
		
		// Maps the code to the request's type string, so oddType 2 gives "asia". Any value other
		// than 1, 2 or 3 leaves type unassigned.
		if(oddType == 1){
			oddDetailRequst.type = "euro";
		}else if(oddType == 2){
			oddDetailRequst.type = "asia";
		}else if(oddType == 3){
			oddDetailRequst.type = "over_under";
		}
		
		return NetClient.getAndParse("http://web.lottery.example/api/basketball/odds/detail", oddDetailRequst, OddDetailBasketballResponse.class);
	}

}
