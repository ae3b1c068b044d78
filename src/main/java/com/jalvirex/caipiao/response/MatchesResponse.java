/*
 * Maps a JSON reply whose data object holds an items array of match rows. Gson fills
 * MatchesResponse, then its Matches holder, then one Items per array element. Only fields marked
 * @Expose take part when Gson is set to exclude unannotated fields.
 */
package com.jalvirex.caipiao.response;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;

public class MatchesResponse extends BasicResponse {
	private static final long serialVersionUID = -7885518650177323293L;
	
	@Expose
	public Matches data;
	
	public class Matches implements Serializable {
		private static final long serialVersionUID = -823183942242623501L;
		
		@Expose
		public ArrayList<Items> items;
	}
	
	public static class Items implements Serializable {
		private static final long serialVersionUID = 7099874009755735430L;

		@Expose
		public String id;
		
		@Expose
		public String event_no;
		
		@Expose
		public String status;
		
		@Expose
		public String home_name;
		
		@Expose
		public String home_score;
		
		@Expose
		public boolean is_home;
		
		@Expose
		public String away_name;
		
		@Expose
		public String away_score;
		
		@Expose
		public boolean is_away;
		
		@Expose
		public String match_time;

		@Expose
		public String remain_time;
		
		@Expose
		public int type;
		
		@Expose
		public boolean needHight;

		@Expose
		public boolean isTop;
		
		@Expose
		public long hightTime;
		
		@Expose
		public boolean justFinish;
		
		/**
		 * Items is a static class with an implicit no-arg constructor, so Gson runs this
		 * initializer, and a row without a duration key keeps 5000.
		 */
		@Expose
		public int duration = 5000;
		
		@Expose
		public String start_time;
	}
	
}
