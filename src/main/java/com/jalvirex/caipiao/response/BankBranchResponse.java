/*
 * Response for bank branch lookups: data is a list of entries, each holding a list of strings.
 */
package com.jalvirex.caipiao.response;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

public class BankBranchResponse extends BasicResponse {

	private static final long serialVersionUID = -2188413504687966047L;
	@Expose
	public ArrayList<BankInfo> data;

	/**
	 * This shape matches the other bank lookup responses.
	 */
	public class BankInfo {
		@Expose
		public ArrayList<String> info;
	}
}
