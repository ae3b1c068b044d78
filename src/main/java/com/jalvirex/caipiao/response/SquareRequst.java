/*
 * Request with an int page_size, which is 0 unless set, and a string last_id.
 */
package com.jalvirex.caipiao.response;

import com.google.gson.annotations.Expose;

public class SquareRequst {
	
	@Expose   
	public int page_size;
	
	@Expose
	public String  last_id;
}
