/*
 * Two levels deep: data holds GuessWinInfo groups, and each group has a title plus its own data
 * list of WinInfo rows.
 */
package com.jalvirex.caipiao.response;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

public class GuessWinResponse extends BasicResponse {

	private static final long serialVersionUID = 3435851350115991288L;

	@Expose
	public ArrayList<GuessWinInfo> data;
	
	public static class GuessWinInfo {
		
		@Expose
		public String title;
		
		@Expose
		public ArrayList<WinInfo> data;
	}
	
	/**
	 * An inner class rather than static nested like the GuessWinInfo that holds it. Every field,
	 * the rates included, is a string.
	 */
	public class WinInfo{
		
		@Expose
		public String	support_rate;
		
		@Expose
		public String	team_id;
		
		@Expose
		public String	team_logo;

		@Expose
		public String	team_name;

		@Expose
		public String	rate;
		
		@Expose
		public String	no;

		@Expose
		public String	event_id;

		@Expose
		public String	event_detail;

		@Expose
		public String	period_id;
		
		@Expose
		public String	sale_status;
		
		@Expose
		public String	bonus;
	}
}
