/*
 * Maps a reply whose data object carries a request value of MatchDetailResponse.Request type and a
 * detail array read into OddDetail rows. OddDetail exposes its string fields both directly and
 * through getter and setter pairs.
 */
package com.jalvirex.caipiao.response;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

public class OddDetailResponse extends BasicResponse {
	private static final long serialVersionUID = 6803837781172866779L;
	
	@Expose
	public OddData data;
	
	public class OddData {
		/**
		 * Reuses the Request type nested in MatchDetailResponse, so changing that class also
		 * changes how this key is read.
		 */
		@Expose
		public MatchDetailResponse.Request request;
		
		@Expose
		public ArrayList<OddDetail> detail;
	}
	
	/**
	 * Static nested, so Gson can construct it through the implicit no-arg constructor. Every odd,
	 * including total_score and rangqiu, stays a string.
	 */
	public static class OddDetail {
		
		@Expose
		public String publish_time;
		
		@Expose
		public String rangqiu;
		
		@Expose
		public String home_team_win_odd;
		
		@Expose
		public String over_odd;
		
		@Expose
		public String draw_odd;
		
		@Expose
		public String home_team_lose_odd;
		
		@Expose
		public String under_odd;
		
		@Expose
		public String total_score;

		/**
		 * Gson reads and writes the fields themselves, not these accessors, so logic added here
		 * would not run during parsing.
		 */
		public String getHome_team_win_odd() {
			return home_team_win_odd;
		}

		public void setHome_team_win_odd(String home_team_win_odd) {
			this.home_team_win_odd = home_team_win_odd;
		}

		public String getDraw_odd() {
			return draw_odd;
		}

		public void setDraw_odd(String draw_odd) {
			this.draw_odd = draw_odd;
		}

		public String getHome_team_lose_odd() {
			return home_team_lose_odd;
		}

		public void setHome_team_lose_odd(String home_team_lose_odd) {
			this.home_team_lose_odd = home_team_lose_odd;
		}

		public String getPublish_time() {
			return publish_time;
		}

		public void setPublish_time(String publish_time) {
			this.publish_time = publish_time;
		}

		public String getRangqiu() {
			return rangqiu;
		}

		public void setRangqiu(String rangqiu) {
			this.rangqiu = rangqiu;
		}

		public String getUnder_odd() {
			return under_odd;
		}

		public void setUnder_odd(String under_odd) {
			this.under_odd = under_odd;
		}

		public String getTotal_score() {
			return total_score;
		}

		public void setTotal_score(String total_score) {
			this.total_score = total_score;
		}

		public String getOver_odd() {
			return over_odd;
		}

		public void setOver_odd(String over_odd) {
			this.over_odd = over_odd;
		}

	}
}
