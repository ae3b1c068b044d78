package com.jalvirex.caipiao.response;

import com.google.gson.annotations.Expose;

/**
 * The followed-matches list of a user: uid, its token and the list type.
 */
public class FocusRequst {

	@Expose
	public String uid;
	@Expose
	public String token;
	@Expose
	public int type;

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
