/*
 * Response carrying a list of Token entries, each holding only an access_token string; data is
 * null when absent.
 */
package com.jalvirex.caipiao.response;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

public class TokenResponse extends BasicResponse {

	private static final long serialVersionUID = -7696440083325991895L;
	@Expose
	public ArrayList<Token> data;

	public class Token {
		@Expose
		public String access_token;
	}

}
