/*
 * Lists the odds companies for one odds kind by choosing between three endpoints from the
 * constructor's type number.
 */
package com.jalvirex.caipiao.task;

import android.content.Context;

import com.jalvirex.caipiao.net.NetClient;
import com.jalvirex.caipiao.response.CompanyListResponse;

public class CompanyListTask extends BaseNetTask<Void, Void, CompanyListResponse>{
	private int oddType = 1;
	public CompanyListTask(Context context, boolean showProgress, int type) {
		super(context, showProgress);
		this.oddType = type;
	}
	@Override
	protected CompanyListResponse doRequest(Void... params)
			throws Throwable {
		String requestUrl = null;
		// For example, type 2 selects the Asian list URL. Values outside 1 to 3 leave requestUrl
		// null when it is passed on.
		if(oddType == 1){
			requestUrl = "http://web.lottery.example/api/match_v2/euroOddCompanyList";
		}else if(oddType == 2){
			requestUrl = "http://web.lottery.example/api/match_v2/asiaOddCompanyList";
		}else if(oddType == 3){
			requestUrl = "http://web.lottery.example/api/match_v2/overUnderOddCompanyList";
		}
		return NetClient.getAndParse(requestUrl, null,
				CompanyListResponse.class);
	}

}
