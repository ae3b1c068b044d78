/*
 * Maps a reply whose data array lists games, one GameInfo per element. Most values are strings;
 * league_priority, is_neutral and no are ints, so those keys must hold numeric values for the
 * parse to succeed.
 */
package com.jalvirex.caipiao.response;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

public class MixturePassResponse extends BasicResponse {

	private static final long serialVersionUID = -6310672744120035043L;

	@Expose
	public ArrayList<GameInfo> data;

	/**
	 * GameInfo is static, so Gson can build it with its implicit no-arg constructor, and the ints
	 * default to 0 when their keys are absent.
	 */
	public static class GameInfo {
		@Expose
		public int league_priority;

		@Expose
		public String league_short_name;

		@Expose
		public String event_id;

		/**
		 * Gson reads this key as a number, not as true or false.
		 */
		@Expose
		public int is_neutral;

		@Expose
		public String sf;

		@Expose
		public String guest_team_ranking;

		@Expose
		public String home_name;

		@Expose
		public String home_team;

		@Expose
		public String description;

		@Expose
		public String start_sale_week_no;

		@Expose
		public String week;

		@Expose
		public String guest_team_id;

		@Expose
		public String tip;

		@Expose
		public String home_team_id;

		@Expose
		public String guest_team;

		@Expose
		public String event_detail;

		@Expose
		public String score;

		@Expose
		public String dxf;

		@Expose
		public String start_sale_week;

		@Expose
		public String spf;

		@Expose
		public String goals;

		@Expose
		public String home_team_ranking;

		@Expose
		public String league_name;

		@Expose
		public String sort;

		@Expose
		public String rqspf;

		@Expose
		public String league_no;

		@Expose
		public String mid;

		@Expose
		public String away_name;

		@Expose
		public String date;

		@Expose
		public int no;

		@Expose
		public String start_sale_date;

		@Expose
		public String half_aud;

		@Expose
		public String close_sale_time;

		@Expose
		public String rfsf;

		@Expose
		public String match_time;

		@Expose
		public String sfc;

	}

}
