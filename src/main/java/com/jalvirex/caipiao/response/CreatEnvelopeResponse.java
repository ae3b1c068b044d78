/*
 * Response returned after creating an envelope, giving the new envelope's id and title.
 */
package com.jalvirex.caipiao.response;

import com.google.gson.annotations.Expose;

public class CreatEnvelopeResponse extends BasicResponse {

	private static final long serialVersionUID = 8169406749885192566L;

	@Expose
	public CreatEnvelope data;

	public static class CreatEnvelope {
		@Expose
		public String id;

		@Expose
		public String title;
	}
}
