/*
 * Holds four strings for Gson, which by default drops null fields and uses each field's name as
 * its key.
 */
package com.jalvirex.caipiao.response;

import com.google.gson.annotations.Expose;

public class RewardRequst {

	/**
	 * Because amount is a String, it is written quoted, e.g. "10" rather than 10, and nothing
	 * checks that it is numeric.
	 */
	@Expose
	public String amount;
	@Expose
	public String out_id;
	@Expose
	public String type;
	@Expose
	public String uid;

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getOut_id() {
		return out_id;
	}

	public void setOut_id(String out_id) {
		this.out_id = out_id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}
}
