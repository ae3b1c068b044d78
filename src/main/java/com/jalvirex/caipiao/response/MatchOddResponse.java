/*
 * Shaped like MatchBasketballOddResponse, down to the same serial version id. Here the second
 * table binds to the key aisa where the basketball class uses asia, and all three tables get
 * accessors.
 */
package com.jalvirex.caipiao.response;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;

public class MatchOddResponse extends BasicResponse {
	private static final long serialVersionUID = 7082053605293074661L;
	
	@Expose
	public Odd data;
	
	public static class Odd implements Serializable{
		private static final long serialVersionUID = -3201063916022186746L;

		/**
		 * Each inner list is one row of positional strings; the row width is never checked.
		 */
		@Expose
		public ArrayList<ArrayList<String>> euro;//欧洲
		@Expose
		public ArrayList<ArrayList<String>> aisa;//亚盘
		@Expose
		public ArrayList<ArrayList<String>> over_under;//大小球
		@Expose
		public MatchDetailResponse.Request request;

		/**
		 * These accessors return and store the live lists without copying them.
		 */
		public ArrayList<ArrayList<String>> getAisa() {
			return aisa;
		}

		public void setAisa(ArrayList<ArrayList<String>> aisa) {
			this.aisa = aisa;
		}

		public ArrayList<ArrayList<String>> getEuro() {
			return euro;
		}

		public void setEuro(ArrayList<ArrayList<String>> euro) {
			this.euro = euro;
		}

		public ArrayList<ArrayList<String>> getOver_under() {
			return over_under;
		}

		public void setOver_under(ArrayList<ArrayList<String>> over_under) {
			this.over_under = over_under;
		}
	}
	
}
