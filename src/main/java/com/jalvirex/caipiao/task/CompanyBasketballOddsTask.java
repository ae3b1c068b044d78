/*
 * Loads basketball odds companies for one odds kind, chosen by the type number given at
 * construction.
 */
package com.jalvirex.caipiao.task;

import android.content.Context;

import com.jalvirex.caipiao.net.NetClient;
import com.jalvirex.caipiao.response.CompanyBasketballListResponse;
import com.jalvirex.caipiao.response.OddDetailRequst;

public class CompanyBasketballOddsTask extends BaseNetTask<Void, Void, CompanyBasketballListResponse>{
	private int oddType = 1;
	public CompanyBasketballOddsTask(Context context, boolean showProgress, int type) {
		super(context, showProgress);
		this.oddType = type;
	}
	@Override
	protected CompanyBasketballListResponse doRequest(Void... params)
			throws Throwable {
		OddDetailRequst requst = new OddDetailRequst();
		// Type 1 sends "euro", 2 sends "asia" and 3 sends "over_under"; any other value leaves the
		// type field unset.
		if(oddType == 1){
			requst.type = "euro";
		}else if(oddType == 2){
			requst.type = "asia";
		}else if(oddType == 3){
			requst.type = "over_under";
		}
		return NetClient.getAndParse("http://web.lottery.example/api/basketball/odds/company", requst,
				CompanyBasketballListResponse.class);
	}

}
