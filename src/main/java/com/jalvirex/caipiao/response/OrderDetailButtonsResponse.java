/*
 * Maps a reply whose data array holds OrderDetailButtons entries made of int allow flags, a
 * collect status and a share URL.
 */
package com.jalvirex.caipiao.response;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

public class OrderDetailButtonsResponse extends BasicResponse {
	private static final long serialVersionUID = -8710695052253910799L;
	
	@Expose
	public ArrayList<OrderDetailButtons> data;
	
	public static class OrderDetailButtons {
		@Expose
		public int allow_pay;
		
		/**
		 * Unlike the int flags beside it, this key is read as a JSON boolean.
		 */
		@Expose
		public boolean allow_follow;
		
		@Expose
		public int allow_collect;
		
		@Expose
		public int collect_status;
		
		@Expose
		public int allow_reward;
		
		@Expose
		public int allow_delete;
		
		@Expose
		public String share_url;
	}

}
