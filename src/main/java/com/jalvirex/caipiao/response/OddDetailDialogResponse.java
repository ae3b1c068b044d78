/*
 * Maps a reply whose data.items is an array of string arrays, read into nested lists so callers
 * pick values by position.
 */
package com.jalvirex.caipiao.response;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

public class OddDetailDialogResponse extends BasicResponse {

	private static final long serialVersionUID = 3155887775256566589L;

	@Expose
	public OddDetailDialog data;

	public class OddDetailDialog {
		@Expose
		public ArrayList<ArrayList<String>> items;
	}
}
