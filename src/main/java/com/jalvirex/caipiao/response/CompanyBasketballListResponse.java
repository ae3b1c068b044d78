/*
 * Response whose data wraps a list of items reusing CompanyListResponse.Company, so that type
 * defines each entry's fields.
 */
package com.jalvirex.caipiao.response;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

public class CompanyBasketballListResponse extends BasicResponse {
	private static final long serialVersionUID = 7968502281591855655L;

	@Expose
	public CompanyBasketball data;

	public static class CompanyBasketball {

		@Expose
		public ArrayList<CompanyListResponse.Company> items;
	}
}
