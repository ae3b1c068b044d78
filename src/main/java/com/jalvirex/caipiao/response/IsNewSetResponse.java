/*
 * Mixes string, boolean and long fields; when keys are absent, is_show stays false and time stays
 * 0.
 */
package com.jalvirex.caipiao.response;

import com.google.gson.annotations.Expose;

public class IsNewSetResponse{
	@Expose
	public String last_unique_id;
	
	@Expose
	public String is_newest;
	
	@Expose
	public boolean is_show;
	
	@Expose
	public String rid;
	
	@Expose
	public long time;

}
