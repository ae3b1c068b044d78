/*
 * Maps a reply whose data array holds room messages, one MessageResponse per element, each with
 * sender, recipient, body, an int type and a topic.
 */
package com.jalvirex.caipiao.response;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;

public class RoomMessageResponse extends BasicResponse implements Serializable {
	private static final long serialVersionUID = -7885518650177323293L;
	
	@Expose
	public ArrayList<MessageResponse> data;
	
	public static class MessageResponse implements Serializable {
		private static final long serialVersionUID = -823183942242623501L;
		
		@Expose
		public String id;
		
		@Expose
		public String from;
		
		@Expose
		public String to;
		
		@Expose
		public String body;
		
		@Expose
		public int type;
		
		/**
		 * send_time and show_time are longs, so their JSON values must be whole numbers within
		 * long range.
		 */
		@Expose
		public long send_time;
		
		@Expose
		public long show_time;
		
		@Expose
		public String topic;
		
		@Expose
		public String unique_id;
	}
}
