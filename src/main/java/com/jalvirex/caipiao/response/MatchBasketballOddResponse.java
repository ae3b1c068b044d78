/*
 * Holds odds as tables: data is one BasketballOdd whose euro, over_under and asia fields are lists
 * of string rows, plus a MatchDetailResponse.Request object.
 */
package com.jalvirex.caipiao.response;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;

public class MatchBasketballOddResponse extends BasicResponse {
	private static final long serialVersionUID = 7082053605293074661L;
	
	@Expose
	public BasketballOdd data;
	
	public static class BasketballOdd implements Serializable{
		private static final long serialVersionUID = 3314835377832379809L;

		/**
		 * Each inner list is one row of positional strings; nothing here names the columns or
		 * checks the row width.
		 */
		@Expose
		public ArrayList<ArrayList<String>> euro;
		@Expose
		public ArrayList<ArrayList<String>> over_under;
		@Expose
		public ArrayList<ArrayList<String>> asia;
		@Expose
		public MatchDetailResponse.Request request;
		
		/**
		 * Accessors cover only euro and over_under; asia and request are reached through their
		 * public fields.
		 */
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
