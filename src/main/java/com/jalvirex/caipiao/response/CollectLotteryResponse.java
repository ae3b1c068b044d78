/*
 * Response for collected lotteries: data wraps a list of items, and each item holds its id,
 * creation time, note and the related Order summary.
 */
package com.jalvirex.caipiao.response;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

public class CollectLotteryResponse extends BasicResponse {
	private static final long serialVersionUID = 3357329752484089120L;

	@Expose
	public OrderInfo data;

	/**
	 * These nested classes are non-static, so each instance belongs to an enclosing instance.
	 */
	public class OrderInfo {

		@Expose
		public ArrayList<CollectLottery> items;

		public class CollectLottery {
			@Expose
			public String id;

			@Expose
			public String create_time;

			@Expose
			public String note;

			@Expose
			public Order order;
		}

		/**
		 * Amount, bonus and statuses are strings, as the server sends them.
		 */
		public class Order {
			@Expose
			public String id;

			@Expose
			public String create_time;

			@Expose
			public String status;

			@Expose
			public String lottery_status;

			@Expose
			public String lottery_total_bonus;

			@Expose
			public String amount;

			@Expose
			public String description;

			@Expose
			public String show_status;
		}
	}
}
