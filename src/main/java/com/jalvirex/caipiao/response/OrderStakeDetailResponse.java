/*
 * Maps a reply whose data array holds stake details. Each OrderStakeDetail lists chuan values,
 * amount and type fields plus an event array, and each OrderEvent pairs an id with one Bet of
 * selection lists. Most Bet lists hold strings, goals holds integers and dan is a single string.
 */
package com.jalvirex.caipiao.response;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;

public class OrderStakeDetailResponse extends BasicResponse implements Serializable {
	private static final long serialVersionUID = -1289515820843880669L;
	
	@Expose
	public ArrayList<OrderStakeDetail> data;
	
	/**
	 * Static nested and Serializable with a fixed serialVersionUID, so Gson can build a detail
	 * through its implicit constructor and Java serialization can also carry it.
	 */
	public static class OrderStakeDetail implements Serializable {

		private static final long serialVersionUID = 5251857831959277650L;

		@Expose
		public ArrayList<String> chuan;
		
		@Expose
		public int amount;
		
		@Expose
		public String lottery_type;
		
		@Expose
		public String lottery_sub_type;
		
		@Expose
		public String lottery_multiple;
		
		@Expose
		public String method;
		
		@Expose
		public String platform;
		
		@Expose
		public String selected_tab;
		
		@Expose
		public ArrayList<OrderEvent> event;
	}
	
	public class OrderEvent implements Serializable {
		private static final long serialVersionUID = 5933383433525129932L;
		@Expose
		public String id;
		
		@Expose
		public Bet bet;
		
	}
	
	public class Bet implements Serializable {
		private static final long serialVersionUID = -7505165268475660069L;
		@Expose
		public ArrayList<String> spf;
		
		@Expose
		public String dan;
		
		@Expose
		public ArrayList<String> half_aud;
		
		@Expose
		public ArrayList<String> rqspf;
		
		@Expose
		public ArrayList<String> score;
		
		@Expose
		public ArrayList<String> jclq_sf;
		
		@Expose
		public ArrayList<String> jclq_sfc;
		
		@Expose
		public ArrayList<String> jclq_rfsf;
		
		@Expose
		public ArrayList<String> jclq_dxf;
		
		@Expose
		public ArrayList<String> bd_spf;
		
		/**
		 * Each JSON number here becomes an Integer, and a non-numeric entry fails the parse.
		 */
		@Expose
		public ArrayList<Integer> goals;
	}

}
