/*
 * Fetches the city list for the first BankRequest passed to execute and parses it into a
 * BankCityResponse.
 */
package com.jalvirex.caipiao.task;

import android.content.Context;

import com.jalvirex.caipiao.net.NetClient;
import com.jalvirex.caipiao.request.BankRequest;
import com.jalvirex.caipiao.response.BankCityResponse;

/**
 * 获取城市列表
 */

public class BankCityTask extends BaseNetTask<BankRequest, Void, BankCityResponse> {

	public BankCityTask(Context context) {
		super(context);
	}

	@Override
	protected BankCityResponse doRequest(BankRequest... params) throws Throwable {
		return NetClient.getAndParse("https://app.sportsapp.example/v1.0/bank/city", params[0], BankCityResponse.class);
	}

}
