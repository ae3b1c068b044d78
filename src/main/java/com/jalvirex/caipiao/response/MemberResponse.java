/*
 * Maps a reply whose data array holds member entries with id, uid, nick name, avatar and an int
 * level.
 */
package com.jalvirex.caipiao.response;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

public class MemberResponse extends BasicResponse {
	private static final long serialVersionUID = 4861537859873186409L;
	
	@Expose
	public ArrayList<MemberResp> data;
	
	public class MemberResp {
		@Expose
		public String id;
		
		@Expose
		public String uid;
		
		@Expose
		public String nick_name;
		
		@Expose
		public String avatar;
		
		/**
		 * A missing level key leaves the int at 0.
		 */
		@Expose
		public int level;
	}

}
