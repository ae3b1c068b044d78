/*
 * Response listing UpdateInfo entries, a static nested class that needs no enclosing instance.
 * force_update and wifi_silent_install are strings, so callers compare their text rather than read
 * booleans.
 */
package com.jalvirex.caipiao.response;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

public class UpdateResponse extends BasicResponse {

	private static final long serialVersionUID = -6111231718672503730L;

	@Expose
	public ArrayList<UpdateInfo> data;
	
	public static class UpdateInfo {
		@Expose
		public String url;
		@Expose
		public String version;
		@Expose
		public String force_update;
		@Expose
		public String detail;
		@Expose
		public String wifi_silent_install;
	}

}
