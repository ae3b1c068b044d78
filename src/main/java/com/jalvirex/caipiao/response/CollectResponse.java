/*
 * Response with its own code and message fields instead of extending BasicResponse.
 */
package com.jalvirex.caipiao.response;

import com.google.gson.annotations.Expose;

public class CollectResponse {
	@Expose
	public Collect data;

	/**
	 * Unlike BasicResponse, code here starts at 0, not -1.
	 */
	@Expose
	public int code;

	@Expose
	public String message;

	public class Collect {
	}

}
