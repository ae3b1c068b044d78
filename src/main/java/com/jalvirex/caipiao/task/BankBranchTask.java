/*
 * Fetches the bank branch list matching the BankRequest passed to execute and parses it into a
 * BankBranchResponse.
 */
package com.jalvirex.caipiao.task;

import android.content.Context;

import com.jalvirex.caipiao.net.NetClient;
import com.jalvirex.caipiao.request.BankRequest;
import com.jalvirex.caipiao.response.BankBranchResponse;

/**
 * 获取银行支行列表
 */

public class BankBranchTask extends BaseNetTask<BankRequest, Void, BankBranchResponse> {

	public BankBranchTask(Context context) {
		super(context);
	}

	@Override
	protected BankBranchResponse doRequest(BankRequest... params) throws Throwable {
		return NetClient.getAndParse("https://app.sportsapp.example/v1.0/bank/bank_branch", params[0], BankBranchResponse.class);
	}

}
