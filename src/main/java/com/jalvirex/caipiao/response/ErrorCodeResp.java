/*
 * Stand-alone model holding just an int code and a message, without extending BasicResponse.
 */
package com.jalvirex.caipiao.response;

import com.google.gson.annotations.Expose;

public class ErrorCodeResp {

	@Expose
	public int code;

	@Expose
	public String message;
}
