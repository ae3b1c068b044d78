/*
 * Holds one exposed string, last_id, for Gson to write as a JSON key.
 */
package com.jalvirex.caipiao.response;

import com.google.gson.annotations.Expose;

public class PresentRequst {
	@Expose
	public String last_id;
}
