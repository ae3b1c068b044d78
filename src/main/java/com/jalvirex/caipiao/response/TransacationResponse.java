/*
 * Response with a list of Transacation rows. Every field, including change and both balances, is a
 * String, so amounts arrive as text and must be parsed before any arithmetic.
 */
package com.jalvirex.caipiao.response;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

public class TransacationResponse extends BasicResponse {
	private static final long serialVersionUID = 4995886765944851724L;
	@Expose
	public ArrayList<Transacation> data;

	public class Transacation {
		@Expose
		public String id;
		@Expose
		public  String change;
		@Expose
		public  String type;
	
		@Expose
		public  String master_balance;
		@Expose
		public  String slave_balance;
		@Expose
		public  String create_time;
	}

}
