/*
 * Response listing AttentionFriendInfo entries, a static nested class. is_bind, is_send_invite and
 * comment_status are held as strings, so callers compare their text, and absent keys stay null.
 */
package com.jalvirex.caipiao.response;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

public class WeiboActionFriendResponse extends BasicResponse {

	private static final long serialVersionUID = 631599594544395697L;
	@Expose
	public ArrayList<AttentionFriendInfo> data;
	
	public static class AttentionFriendInfo {
		@Expose
		public String auth_id;
		@Expose
		public String auth_name;
		@Expose
		public String auth_screen_name;
		@Expose
		public String auth_avatar;
		@Expose
		public String is_bind;
		@Expose
		public String is_send_invite;
		@Expose
		public String comment_status;
		@Expose
		public String status_id;
		@Expose
		public String message;
		
	}
}
