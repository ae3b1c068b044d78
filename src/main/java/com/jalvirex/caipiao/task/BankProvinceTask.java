/*
 * Fetches the province list for the first BankRequest passed to execute and parses it into a
 * BankProvinceResponse.
 */
package com.jalvirex.caipiao.task;

import android.content.Context;

import com.jalvirex.caipiao.net.NetClient;
import com.jalvirex.caipiao.request.BankRequest;
import com.jalvirex.caipiao.response.BankProvinceResponse;

/**
 * 获取省份列表
 */

public class BankProvinceTask extends BaseNetTask<BankRequest, Void, BankProvinceResponse> {

	public BankProvinceTask(Context context) {
		super(context);
	}

	@Override
	protected BankProvinceResponse doRequest(BankRequest... params) throws Throwable {
		return NetClient.getAndParse("https://app.sportsapp.example/v1.0/bank/province", params[0], BankProvinceResponse.class);
	}

}
