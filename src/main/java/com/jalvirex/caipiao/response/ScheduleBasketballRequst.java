package com.jalvirex.caipiao.response;

import com.google.gson.annotations.Expose;

/**
 * The basketball schedule of a date, with the user's uid and token to mark followed matches.
 */
public class ScheduleBasketballRequst {

	@Expose
	public String date;
	@Expose
	public String uid;
	@Expose
	public String token;

	public void setDate(String date) {
		this.date = date;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
