/*
 * Request body with five @Expose string fields. Only mid has a getter and setter; the others are
 * set directly.
 */
package com.jalvirex.caipiao.response;

import com.google.gson.annotations.Expose;

public class SetFocusRequst {

	@Expose
	public String event_id;
	@Expose
	public String id;
	
	@Expose
	public String win_mid;

	@Expose
	public String type;
	@Expose
	public String mid;

	public String getMid() {
		return mid;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}
}
