/*
 * data is one DetailBasketball holding match identity, team names, pictures and scores as strings,
 * a numeric status, and a list of Tabs.
 */
package com.jalvirex.caipiao.response;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;

public class MatchDetailBasketballResponse extends BasicResponse {
	private static final long serialVersionUID = 7523338026676787363L;
	
	@Expose
	public DetailBasketball data;
	
	public static class DetailBasketball implements Serializable{
		private static final long serialVersionUID = -7765163305480598281L;

		@Expose
		public String event_no;
		/**
		 * An int, so a missing key reads as 0 and cannot be told apart from a real 0.
		 */
		@Expose
		public int status;
		@Expose
		public String match_time;
		@Expose
		public String remain_time;
		@Expose
		public String id;

		@Expose
		public String home_id;
		@Expose
		public String home_name;
		@Expose
		public String home_pic;
		@Expose
		public String home_score;
		
		@Expose
		public String away_id;
		@Expose
		public String away_name;
		@Expose
		public String away_pic;
		@Expose
		public String away_score;
		
		@Expose
		public ArrayList<Tabs> tabs;
	}
	
	/**
	 * Same shape as MatchDetailResponse.Tabs but a separate type, so a value of one cannot be
	 * assigned to the other. The field binds to the key acitve under that exact spelling.
	 */
	public class Tabs implements Serializable{

		private static final long serialVersionUID = -8356395386485446295L;
		@Expose
		public String type;
		@Expose
		public int acitve;
	}
}
