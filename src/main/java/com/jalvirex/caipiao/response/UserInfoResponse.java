/*
 * Response whose data is a list of the shared UserInfo entity; it is null when the reply has no
 * data key.
 */
package com.jalvirex.caipiao.response;

import com.google.gson.annotations.Expose;
import com.jalvirex.caipiao.entity.UserInfo;

import java.util.ArrayList;

public class UserInfoResponse extends BasicResponse {

	private static final long serialVersionUID = 2777245262114620827L;

	@Expose
	public ArrayList<UserInfo> data;
}
