/*
 * Wraps BasicResponse with a data list of OrderLotteryInfo entries for Gson. Each entry is a flat
 * set of string fields whose Java names double as their JSON keys, so renaming a field silently
 * stops it from being filled.
 */
package com.jalvirex.caipiao.response;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

public class GroupResponse extends BasicResponse{

	/**
	 * Fixes the Java serialization version; change it only when previously serialized instances no
	 * longer need to load.
	 */
	private static final long serialVersionUID = 4861537859873186409L;
	
	@Expose
	public ArrayList<OrderLotteryInfo> data;
	
	/**
	 * A non-static inner class, so plain Java construction needs an enclosing GroupResponse, as in
	 * outer.new OrderLotteryInfo().
	 */
	public class OrderLotteryInfo{
		
		@Expose
		public String description;
		
		@Expose
		public String order_id;
		
		@Expose
		public String uid;
		
		@Expose
		public String lottery_type;
		
		@Expose
		public String lottery_sub_type;
		
		@Expose
		public String combination_list;
		
		/**
		 * Amounts, stakes, bonuses and times all arrive as strings; callers must parse them before
		 * doing arithmetic or comparisons.
		 */
		@Expose
		public String amount;
		
		@Expose
		public String payment_amount;
		
		@Expose
		public String status;
		
		@Expose
		public String show_status;
		
		@Expose
		public String payment_status;
		
		@Expose
		public String payment_method;
		
		@Expose
		public String lottery_period;
		
		@Expose
		public String	lottery_multiple;
		
		@Expose
		public String	lottery_stake_list;
		
		@Expose
		public String	lottery_total_stake;
		
		@Expose
		public String	lottery_status;
		
		@Expose
		public String	lottery_predict_bonus;
		
		@Expose
		public String	lottery_total_pre_bonus;
		
		@Expose
		public String	lottery_total_bonus;
		
		@Expose
		public String	max_bonus;
		
		@Expose
		public String	won_bonus;
		
		@Expose
		public String	create_time;
		
		@Expose
		public String	payment_time;
		
		@Expose
		public String	predict_open_award_time;
		
		@Expose
		public String	open_award_time;
		
		@Expose
		public String	award_time;
		
		@Expose
		public String	completed_time;
		
	}

	}
