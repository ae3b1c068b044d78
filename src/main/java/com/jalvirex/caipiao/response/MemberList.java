/*
 * Holds rid, last_id and page_size as exposed fields for Gson to turn into JSON keys.
 */
package com.jalvirex.caipiao.response;

import com.google.gson.annotations.Expose;

public class MemberList {
	@Expose
	public String rid;
	
	@Expose
	public String last_id;
	
	@Expose
	public int page_size;
}
