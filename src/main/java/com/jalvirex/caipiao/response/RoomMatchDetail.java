/*
 * Maps a reply whose data array holds room detail entries. Each entry has owner and members arrays
 * whose elements carry a nick name, uid and avatar.
 */
package com.jalvirex.caipiao.response;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;

public class RoomMatchDetail extends BasicResponse implements Serializable {

	private static final long serialVersionUID = -946451655719109671L;
	
	@Expose
	public ArrayList<RoomMatch> data;
	
	public class RoomMatch implements Serializable {
		
		private static final long serialVersionUID = -3426822693543730251L;

		@Expose
		public String rid;
		
		@Expose
		public String uid;
		
		@Expose
		public String name;
		
		/**
		 * owner is a list here, so the JSON must carry an array. The same key in RoomUnionDetail
		 * is a single object, and Gson rejects a JSON value whose shape does not match.
		 */
		@Expose
		public ArrayList<Owner> owner;
		
		@Expose
		public String type;
		
		@Expose
		public String description;
		
		@Expose
		public ArrayList<Members> members;
		
		/**
		 * total, order and the money values are strings, so they must be parsed before comparing.
		 */
		@Expose
		public String total;
		
		@Expose
		public String order;
		
		@Expose
		public String has_joined;
		
		@Expose
		public String bonus;
		
		@Expose
		public String order_money;
		
		@Expose
		public String bonus_money;
		
		@Expose
		public String create_time;
		
		@Expose
		public String start_time;
		
		@Expose
		public String title;
		
		public class Owner implements Serializable {
			private static final long serialVersionUID = -8982588512174957683L;
			@Expose
			public String nick_name;
			
			@Expose
			public String uid;
			
			@Expose
			public String avatar;
		}
		
		public class Members implements Serializable {
			private static final long serialVersionUID = 8260787422604362849L;
			@Expose
			public String nick_name;
			
			@Expose
			public String uid;
			
			@Expose
			public String avatar;
		}
	}

}
