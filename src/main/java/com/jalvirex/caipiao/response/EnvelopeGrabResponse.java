/*
 * Response to an envelope grab whose data type declares no fields, so only code and message carry
 * information.
 */
package com.jalvirex.caipiao.response;

import com.google.gson.annotations.Expose;

public class EnvelopeGrabResponse extends BasicResponse {

	private static final long serialVersionUID = 8169406749885192566L;

	@Expose
	public EnvelopeGrab data;

	public static class EnvelopeGrab {
	}
}
