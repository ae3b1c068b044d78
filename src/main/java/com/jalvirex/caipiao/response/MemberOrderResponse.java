/*
 * Maps a reply whose data key is an array of member order entries, each read into a
 * MemberOrderInfo. Every value, including amount, rate and bonus, arrives as a string, so callers
 * must parse it before doing arithmetic.
 */
package com.jalvirex.caipiao.response;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

public class MemberOrderResponse extends BasicResponse {
	private static final long serialVersionUID = 7605300755671122293L;
	
	@Expose
	public ArrayList<MemberOrderInfo> data;
	
	/**
	 * Under Gson's default naming each field name is its JSON key, so renaming a field breaks the
	 * mapping.
	 */
	public class MemberOrderInfo {
		@Expose
		public String id;
		
		@Expose
		public String room_id;
		
		@Expose
		public String uid;
		
		@Expose
		public String order_id;
		
		@Expose
		public String lottery_status;
		
		@Expose
		public String order_status;
		
		@Expose
		public String sync_status;
		
		@Expose
		public String amount;
		
		@Expose
		public String rate;
		
		@Expose
		public String order_description;
		
		@Expose
		public String bonus;
		
		@Expose
		public String create_time;
		
		@Expose
		public String nick_name;
		
		@Expose
		public String avatar;
		
		@Expose
		public String is_shown;
	}
}
