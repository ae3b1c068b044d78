/*
 * data holds a score list of strings and a table of string rows under its own data key, which is
 * separate from the outer data.
 */
package com.jalvirex.caipiao.response;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

public class MatchBasketballSquadResponse extends BasicResponse {

	private static final long serialVersionUID = 9080159728827992918L;

	@Expose
	public StituationBasketball data;

	public static class StituationBasketball {
		@Expose
		public ArrayList<String> score;
		@Expose
		public ArrayList<ArrayList<String>> data;
	}
}
