/*
 * data is one Detail holding a Match, a Request and a list of Tabs. The odds, data, information
 * and squad responses in this package also use Request as a field type, so changing its fields
 * changes all of them.
 */
package com.jalvirex.caipiao.response;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;

public class MatchDetailResponse extends BasicResponse{

	/**
	 * Same id as MatchDetailBasketballResponse; serialization compares ids per class.
	 */
	private static final long serialVersionUID = 7523338026676787363L;
	
	@Expose
	public Detail data;
	
	public static class Detail implements Serializable{
		private static final long serialVersionUID = -2934042107060894094L;

		@Expose
		public Match match;
		
		@Expose
		public Request request;
		
		@Expose
		public ArrayList<Tabs> tabs;
	}
	
	public class Match implements Serializable{
		private static final long serialVersionUID = 5883844957590445332L;

		@Expose
		public String mid;
		
		@Expose
		public String start_time;
		
		@Expose
		public String league_short_name;
		
		@Expose
		public String jc_event_no;
		
		@Expose
		public String bd_event_no;
		
		@Expose
		public String mt;
		
		@Expose
		public String hid;
		
		@Expose
		public String vid;
		
		@Expose
		public String hflag;
		
		@Expose
		public String vflag;
		
		@Expose
		public String hg;
		
		@Expose
		public String vg;
		
		@Expose
		public String state;
		
		/**
		 * An int, unlike the string fields around it; when the key is absent it reads as 0.
		 */
		@Expose
		public int is_neutral;
		
		@Expose
		public String hn;
		
		@Expose
		public String vn;
	}
	
	public class Request implements Serializable{
		private static final long serialVersionUID = 721394414854234155L;
		
		@Expose
		public String event_id;	
		
		@Expose
		public String company_id;	
		
		@Expose
		public String mid;	
	}
	
	public class Tabs implements Serializable{

		private static final long serialVersionUID = 3581458002915087979L;
		
		@Expose
		public String type;
		
		/**
		 * The key is spelled acitve; the JSON must use the same spelling to fill this field.
		 */
		@Expose
		public int acitve;
		
	}
}
