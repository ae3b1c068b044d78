/*
 * Request body that names the envelope id to look up.
 */
package com.jalvirex.caipiao.response;

import com.google.gson.annotations.Expose;

public class EnvelopeInfoRequst {
	@Expose
	public String id;
}
