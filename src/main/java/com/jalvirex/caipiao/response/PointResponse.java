/*
 * Maps a data array into Analysis objects, which declare no fields, so only the count of entries
 * survives parsing.
 */
package com.jalvirex.caipiao.response;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

public class PointResponse extends BasicResponse {

	private static final long serialVersionUID = 674716295550382850L;
	
	@Expose
	public ArrayList<Analysis> data;
	
	public static class Analysis {
	}
}
