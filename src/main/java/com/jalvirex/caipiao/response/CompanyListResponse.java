/*
 * Models a company list response read through Gson: the data field holds Company entries, each
 * with an id, a name and two flags kept as raw strings.
 */
package com.jalvirex.caipiao.response;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

public class CompanyListResponse extends BasicResponse {
	/**
	 * Changing this value makes previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = 7968502281591855655L;
	public static class Company {
		@Expose
		public String id;
		@Expose
		public String name;
		@Expose
		public String is_company;
		@Expose
		public String is_exchange;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getIs_company() {
			return is_company;
		}

		public void setIs_company(String is_company) {
			this.is_company = is_company;
		}

		public String getIs_exchange() {
			return is_exchange;
		}

		public void setIs_exchange(String is_exchange) {
			this.is_exchange = is_exchange;
		}

	}

	/**
	 * Stays null when the JSON has no data key, since Gson leaves absent fields unset.
	 */
	@Expose
	public ArrayList<Company> data;
}
