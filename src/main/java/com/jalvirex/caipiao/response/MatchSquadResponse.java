/*
 * data is one Stituation with event, lineup and tech lists plus the shared
 * MatchDetailResponse.Request. Event and LineUp use int codes for type and is_home, while Tech
 * keeps everything as strings.
 */
package com.jalvirex.caipiao.response;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

public class MatchSquadResponse extends BasicResponse {
	
	private static final long serialVersionUID = 9080159728827992918L;
	
	@Expose
	public Stituation data;
	
	public static class Stituation{
		@Expose
		public ArrayList<Event> event;
		@Expose
		public ArrayList<LineUp> lineup;
		@Expose
		public ArrayList<Tech> tech;
		@Expose
		public MatchDetailResponse.Request request;
	}
	
	public class Event{
		/**
		 * Int codes: a missing key reads as 0, so 0 cannot be told apart from an absent value.
		 */
		@Expose
		public int type;
		@Expose
		public int is_home;
		@Expose
		public String happen_time;
		@Expose
		public String player_name_1;
		@Expose
		public String player_name_2;
	}
	
	public class LineUp{
		@Expose
		public int type;
		@Expose
		public int is_home;
		@Expose
		public String player_no;
		@Expose
		public String player_name;
		@Expose
		public String position;
	}
	
	public class Tech{
		@Expose
		public String type;
		
		@Expose
		public String home;
		
        @Expose
		public String away;
	}
	
}
