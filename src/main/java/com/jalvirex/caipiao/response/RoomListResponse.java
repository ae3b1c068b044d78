/*
 * Maps a reply whose data array lists rooms, one RoomResponse per element, each with an optional
 * nested ext object. The outer response, each room and its Ext all implement Serializable with
 * fixed IDs, so Java serialization can also carry a parsed list.
 */
package com.jalvirex.caipiao.response;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;

public class RoomListResponse extends BasicResponse implements Serializable {
	private static final long serialVersionUID = 960847046015004597L;
	
	@Expose
	public ArrayList<RoomResponse> data;
	
	public static class RoomResponse implements Serializable {
		
		private static final long serialVersionUID = -6858743175001862528L;

		@Expose
		public String rid;
		
		@Expose
		public String name;
		
		@Expose
		public String pic;
		
		@Expose
		public String uid;
		
		@Expose
		public String description;
		
		/**
		 * type is the only int among the room values; the rest, including counts and money
		 * amounts, are strings.
		 */
		@Expose
		public int type;
		
		@Expose
		public String start_time;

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
		
		/**
		 * Null when the room JSON has no ext key, so callers must check it before reading its
		 * fields.
		 */
		@Expose
		public Ext ext;

		public static class Ext implements Serializable {
			private static final long serialVersionUID = -4354581244137691686L;

			@Expose
			public String vg;
			
			@Expose
			public String hg;
			
			@Expose
			public String state;
			
			@Expose
			public String hflag;
			
			@Expose
			public String vflag;
			
			@Expose
			public String vid;
			
			@Expose
			public String vn;
			
			@Expose
			public String hn;
			
			@Expose
			public String hid;
			
			@Expose
			public String mt;
			
			@Expose
			public String league_short_name;
		}
	}
}
