/*
 * Maps a reply whose data is a single room object with one owner object and a members array,
 * unlike RoomMatchDetail, whose data and owner are arrays. Members here adds an int level to the
 * nick name, uid and avatar.
 */
package com.jalvirex.caipiao.response;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;

public class RoomUnionDetail extends BasicResponse implements Serializable {

	private static final long serialVersionUID = 6385324204885203694L;

	@Expose
	public RoomUnion data;
	
	/**
	 * Counts and money values such as total, order and bonus_money are strings here.
	 */
	public class RoomUnion implements Serializable {
		private static final long serialVersionUID = 3987477146234380873L;
		@Expose
		public String rid;
		
		@Expose
		public String uid;
		
		@Expose
		public String name;
		
		@Expose
		public Owner owner;
		
		@Expose
		public String type;
		
		@Expose
		public String description;
		
		/**
		 * RoomUnionDetailNew reuses this Members class for its own members list, so changing its
		 * fields changes both replies.
		 */
		@Expose
		public ArrayList<Members> members;
		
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
			private static final long serialVersionUID = 7081940666332248467L;
			@Expose
			public String nick_name;
			
			@Expose
			public String uid;
			
			@Expose
			public String avatar;
		}
		
		public class Members implements Serializable {
			private static final long serialVersionUID = 1419927224978213162L;
			@Expose
			public String nick_name;
			
			@Expose
			public String uid;
			
			@Expose
			public String avatar;
			
			/**
			 * A member without a level key keeps 0.
			 */
			@Expose
			public int level;
		}
		
	}
}
