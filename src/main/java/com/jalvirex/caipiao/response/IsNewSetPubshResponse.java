/*
 * Two string fields, rid and last_unique_id; unlike most classes here, it extends no base class.
 */
package com.jalvirex.caipiao.response;

import com.google.gson.annotations.Expose;

public class IsNewSetPubshResponse {
	@Expose
	public String rid;
	
	@Expose
	public String last_unique_id;
}
