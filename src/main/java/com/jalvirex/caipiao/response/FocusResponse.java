/*
 * Response listing follow states, each pairing an mid with a follow_status string. It does not
 * extend BasicResponse, so it has no code or message.
 */
package com.jalvirex.caipiao.response;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;

public class FocusResponse {

	@Expose
	public ArrayList<Focus> data;

	/**
	 * The getters and setters give the same access as the public fields, which can also be set
	 * directly.
	 */
	public ArrayList<Focus> getData() {
		return data;
	}

	public void setData(ArrayList<Focus> data) {
		this.data = data;
	}

	public class Focus implements Serializable {
		private static final long serialVersionUID = 5058139469761926921L;

		@Expose
		public String mid;

		@Expose
		public String follow_status;

		public String getMid() {
			return mid;
		}

		public void setMid(String mid) {
			this.mid = mid;
		}

		public String getFollow_status() {
			return follow_status;
		}

		public void setFollow_status(String follow_status) {
			this.follow_status = follow_status;
		}

	}
}
