/*
 * Holds one exposed string, rid, for Gson to write as a JSON key.
 */
package com.jalvirex.caipiao.response;

import com.google.gson.annotations.Expose;

public class QueryRoomInfoRequst {
	@Expose
	public String rid;

}
