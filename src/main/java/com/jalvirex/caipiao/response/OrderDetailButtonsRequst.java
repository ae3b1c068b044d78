/*
 * Holds uid, order_id and five int need_ flags for Gson to serialize; a flag that is never set is
 * written as 0.
 */
package com.jalvirex.caipiao.response;

import com.google.gson.annotations.Expose;

public class OrderDetailButtonsRequst {
	@Expose
	public String uid;
	
	@Expose
	public String order_id;
	
	@Expose
	public int need_follow;
	
	@Expose
	public int need_collect;
	
	@Expose
	public int need_reward;
	
	@Expose
	public int need_pay;
	
	@Expose
	public int need_delete;
}
