/*
 * Maps a reply whose data is an array of arrays; Gson reads each inner array into a list of
 * MyPresent entries.
 */
package com.jalvirex.caipiao.response;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

public class MyPresentResponse extends BasicResponse {

	private static final long serialVersionUID = -1361100236853862382L;

	@Expose
	public ArrayList<ArrayList<MyPresent>> data;

	public class MyPresent {
		@Expose
		public String id;

		@Expose
		public String description;

		@Expose
		public String increment;

		@Expose
		public String create_time;
	}
}
