/*
 * Maps a reply whose data array Gson reads into UserInfo objects from the entity package.
 */
package com.jalvirex.caipiao.response;

import com.google.gson.annotations.Expose;
import com.jalvirex.caipiao.entity.UserInfo;

import java.util.ArrayList;

public class RegisterResponse extends BasicResponse {
	private static final long serialVersionUID = -7311409587387213200L;
	
	@Expose
	public ArrayList<UserInfo> data;

}
