/*
 * Maps a reply whose data object holds items, a JSON array of string arrays kept as nested lists
 * with no named columns.
 */
package com.jalvirex.caipiao.response;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

public class OddDetailBasketballResponse extends BasicResponse {
	private static final long serialVersionUID = 6803837781172866779L;
	
	@Expose
	public OddDataBasketball data;
	
	public class OddDataBasketball {
		@Expose
		public ArrayList<ArrayList<String>> items;
	}

}
