package com.jalvirex.caipiao.response;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

/**
 * The id of the analysis or note just added.
 */
public class AddAnalysisResponse extends BasicResponse {

	private static final long serialVersionUID = 1L;

	@Expose
	public ArrayList<Added> data;

	public static class Added {
		@Expose
		public String id;
	}
}
