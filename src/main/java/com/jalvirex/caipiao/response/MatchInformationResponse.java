/*
 * data holds a news list of SquareResponse.SquareInfo items and the shared
 * MatchDetailResponse.Request object.
 */
package com.jalvirex.caipiao.response;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

public class MatchInformationResponse extends BasicResponse{
	
	private static final long serialVersionUID = 3155887775256566589L;
	
	@Expose
	public MatchInformation data;
	
	public class MatchInformation{
		
		@Expose
		public ArrayList<SquareResponse.SquareInfo> news;
		
		@Expose
		public MatchDetailResponse.Request request;
		
	}

}
