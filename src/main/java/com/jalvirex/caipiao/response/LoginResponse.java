/*
 * Extends BasicResponse with a data list of UserInfo entities that Gson fills from the data key.
 */
package com.jalvirex.caipiao.response;

import com.google.gson.annotations.Expose;
import com.jalvirex.caipiao.entity.UserInfo;

import java.util.ArrayList;

public class LoginResponse extends BasicResponse	 {
	private static final long serialVersionUID = -3671986523792217854L;
	
	@Expose
	public ArrayList<UserInfo> data;
	
}
