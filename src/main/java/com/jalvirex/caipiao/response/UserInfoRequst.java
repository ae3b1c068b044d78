/*
 * Request body holding only the string uid.
 */
package com.jalvirex.caipiao.response;

import com.google.gson.annotations.Expose;

public class UserInfoRequst {

	@Expose
	public String uid;
}
