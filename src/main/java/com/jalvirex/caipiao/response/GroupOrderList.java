/*
 * Holds uid, page_size and last_id for Gson; page_size stays 0 unless set.
 */
package com.jalvirex.caipiao.response;

import com.google.gson.annotations.Expose;

public class GroupOrderList {
	@Expose
	public String uid;
	
	@Expose
	public int page_size;
	
	@Expose
	public String last_id;
}
