/*
 * Fetches the list of banks without request parameters and parses it into a BankResponse. Unlike
 * the branch, city and province queries, it needs no BankRequest.
 */
package com.jalvirex.caipiao.task;

import android.content.Context;

import com.jalvirex.caipiao.net.NetClient;
import com.jalvirex.caipiao.response.BankResponse;

/**
 * 获取银行列表
 */

public class BankListTask extends BaseNetTask<Void, Void, BankResponse> {

	public BankListTask(Context context) {
		super(context);
	}

	@Override
	protected BankResponse doRequest(Void... params) throws Throwable {
		return NetClient.getAndParse("https://app.sportsapp.example/v1.0/bank/bank", null, BankResponse.class);
	}

}
