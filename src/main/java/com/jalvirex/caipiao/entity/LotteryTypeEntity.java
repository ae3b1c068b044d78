/*
 * Gson-mapped menu entry for one lottery type: its type, name and sort key as strings, plus a list
 * of sub-types, each with its own type, name, sort and hidden values.
 */
package com.jalvirex.caipiao.entity;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

public class LotteryTypeEntity {
	@Expose
	public String lottery_type;
	@Expose
	public String lottery_name;
	@Expose
	public String lottery_sort;
	@Expose
	public ArrayList<SubType> lottery_sub_list;

	public static class SubType {
		@Expose
		public String lottery_sub_type;
		@Expose
		public String lottery_sub_name;
		@Expose
		public String lottery_sub_sort;
		@Expose
		public String hidden;
	}
}
