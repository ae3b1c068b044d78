/*
 * Plain holder for a name and a profile_image_url string; it does not extend BasicResponse.
 */
package com.jalvirex.caipiao.response;

import com.google.gson.annotations.Expose;

public class WeiboUserShowResponse {
	@Expose
	public String name;
	@Expose
	public String profile_image_url;
}
