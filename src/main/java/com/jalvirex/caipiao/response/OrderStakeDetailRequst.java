/*
 * Holds uid and order_id as exposed strings for Gson to write as JSON keys.
 */
package com.jalvirex.caipiao.response;

import com.google.gson.annotations.Expose;

public class OrderStakeDetailRequst {
	public OrderStakeDetailRequst() {
		
	}
	@Expose
	public String uid;
	
	@Expose
	public String order_id;
}
