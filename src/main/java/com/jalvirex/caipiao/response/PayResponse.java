/*
 * Maps a reply whose data object holds payment fields: services, trade_no, token_id, pay_info and
 * two code URLs, all strings.
 */
package com.jalvirex.caipiao.response;

import com.google.gson.annotations.Expose;

public class PayResponse extends BasicResponse {
	private static final long serialVersionUID = 1L;
	
	@Expose
	public Pay data;
	
	public class Pay {
		@Expose
		public String services;
		
		@Expose
		public String trade_no;
		
		@Expose
		public String token_id;
		
		@Expose
		public String pay_info;
		
		@Expose
		public String code_img_url;
		
		@Expose
		public String code_url;
	}
}
