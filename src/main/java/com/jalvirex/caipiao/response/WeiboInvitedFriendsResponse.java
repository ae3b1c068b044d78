/*
 * Response listing InvitedFriendInfo entries. Both classes are Serializable, so the list can pass
 * through Java serialization. The nested class is static, so each entry is serialized without any
 * enclosing response.
 */
package com.jalvirex.caipiao.response;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;

public class WeiboInvitedFriendsResponse extends BasicResponse implements Serializable {

	private static final long serialVersionUID = 1L;

	@Expose
	public ArrayList<InvitedFriendInfo> data;
	
	public static class InvitedFriendInfo implements Serializable {
		
		private static final long serialVersionUID = 9206951388374697758L;
//		auth_id: 用户的新浪id
//		auth_screen_name: 用户新浪的昵称
//		auth_avatar: 用户新浪头像
		@Expose
		public String auth_id;
		@Expose
		public String auth_screen_name;
		@Expose
		public String auth_avatar;
		/** 受邀好友的中奖接口的内部uid*/
		@Expose
		public String uid;
	}

}
