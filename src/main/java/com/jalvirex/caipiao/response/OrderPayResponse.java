/*
 * Maps a reply whose data array holds pay entries with order_id, user_balance and recharge_amount,
 * all kept as strings.
 */
package com.jalvirex.caipiao.response;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

public class OrderPayResponse extends BasicResponse {
	private static final long serialVersionUID = -6135690162866864360L;
	
	@Expose
	public ArrayList<LotteryOrderPayInfo> data;
	
	public class LotteryOrderPayInfo {
		@Expose
		public String order_id;
		
		@Expose
		public String user_balance;
		
		@Expose
		public String recharge_amount;
	}

}
