/*
 * Maps a paged reply: data is one OrderInfo carrying page counters and a rows array, and Gson
 * reads each row into an OrderLotteryInfo. Page values are ints, while every order value,
 * including amounts, bonuses and times, is a string the caller must parse.
 */
package com.jalvirex.caipiao.response;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

public class MyLotteryResponse extends BasicResponse {
	private static final long serialVersionUID = 3357329752484089120L;

	@Expose
	public OrderInfo data;

	/**
	 * A missing counter key leaves that int at 0, so a zero page_count can mean either no pages or
	 * an absent key.
	 */
	public class OrderInfo {
		@Expose
		public int page_index;

		@Expose
		public int page_count;

		@Expose
		public int rows_page_size;

		@Expose
		public int row_count;

		@Expose
		public int page_number;

		/**
		 * Holds null rather than an empty list when the reply has no rows key.
		 */
		@Expose
		public ArrayList<OrderLotteryInfo> rows;
	}

	public class OrderLotteryInfo {

		@Expose
		public String order_id;

		@Expose
		public String lottery_status;

		@Expose
		public String lottery_sub_type;

		@Expose
		public String lottery_period;

		@Expose
		public String lottery_type;

		@Expose
		public String lottery_predict_bonus;

		@Expose
		public String lottery_total_stake;

		@Expose
		public String lottery_multiple;

		@Expose
		public String lottery_total_pre_bonus;

		@Expose
		public String lottery_total_bonus;

		@Expose
		public String status;

		@Expose
		public String payment_status;

		@Expose
		public String amount;

		@Expose
		public String payment_method;

		@Expose
		public String create_time;

		@Expose
		public String completed_time;

		@Expose
		public String open_award_time;

		@Expose
		public String payment_amount;

		@Expose
		public String description;

		@Expose
		public String payment_time;

		@Expose
		public String award_time;

		@Expose
		public String predict_open_award_time;

		@Expose
		public String show_status;
	}
}
