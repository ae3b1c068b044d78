/*
 * Serializable holder for one member's profile fields; @Expose matters only when Gson excludes
 * unannotated fields.
 */
package com.jalvirex.caipiao.response;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class MemberInfo implements Serializable{
	
	/**
	 * A fixed ID keeps earlier serialized instances readable after compatible field changes.
	 */
	private static final long serialVersionUID = 1536422727795316345L;
	
	@Expose
	public String uid;
	@Expose
	public String nick_name;
	@Expose
	public String avatar;
	@Expose
	public int level;
	@Expose
	public long lastTime;
	
}
