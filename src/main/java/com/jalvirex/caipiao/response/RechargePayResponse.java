/*
 * Maps a reply whose data array holds payment records, one UnionPayInfo per element, each with a
 * method, two trade numbers and a payment time, all strings.
 */
package com.jalvirex.caipiao.response;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

public class RechargePayResponse extends BasicResponse {

	private static final long serialVersionUID = 117917128150172683L;
	
	@Expose
	public ArrayList<UnionPayInfo> data;
	
	public static class UnionPayInfo {
		@Expose
		public String payment_method;
		
		@Expose
		public String out_trade_no;
		
		@Expose
		public String trade_no;
		
		@Expose
		public String payment_time;
	}

}
