package com.jalvirex.caipiao.response;

import com.google.gson.annotations.Expose;

/**
 * The analysis to point up or down.
 */
public class PointRequst {

	@Expose
	public String id;

	public void setId(String id) {
		this.id = id;
	}
}
