/*
 * Response with envelope details: id, title, creator User, an int status and the grabbed flag.
 */
package com.jalvirex.caipiao.response;

import com.google.gson.annotations.Expose;

public class EnvelopeInfoResponse extends BasicResponse {

	private static final long serialVersionUID = 8169406749885192566L;

	@Expose
	public EnvelopeInfo data;

	public static class EnvelopeInfo {
		@Expose
		public String id;

		@Expose
		public String title;

		@Expose
		public User user;

		@Expose
		public int status;

		@Expose
		public int grabbed; // 0为没有抢过，1为已经抢过
	}

	/**
	 * User is also used by EnvelopeResultResponse for the creator and for each winner, so changing
	 * it affects both responses.
	 */
	public class User {
		@Expose
		public String id;

		@Expose
		public String nick_name;

		@Expose
		public String avatar;

		@Expose
		public int level;

	}

}
