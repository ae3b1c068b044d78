/*
 * Response whose data list reuses IndentityResponse.IndentityInfo, so entries share that type's
 * fields and parsing.
 */
package com.jalvirex.caipiao.response;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

public class SubmitIndentityResponse extends BasicResponse {

	private static final long serialVersionUID = 5069602682986724437L;
	@Expose
	public ArrayList<IndentityResponse.IndentityInfo> data;

}
