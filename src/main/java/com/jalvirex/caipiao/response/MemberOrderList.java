/*
 * Holds room_id, order_by and last_id as exposed string fields for Gson to read or write as JSON
 * keys.
 */
package com.jalvirex.caipiao.response;

import com.google.gson.annotations.Expose;

public class MemberOrderList {
	@Expose
	public String room_id;
	
	@Expose
	public String order_by;
	
	@Expose
	public String last_id;

}
