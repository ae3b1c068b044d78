/*
 * Gson model of the basketball schedule reply. data wraps the date and its ScheduleBasketball
 * matches and is Serializable, with a fixed serialVersionUID of 1.
 */
package com.jalvirex.caipiao.response;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The basketball schedule of one date.
 */
public class ScheduleBasketballResponse extends BasicResponse {

	private static final long serialVersionUID = 1L;

	@Expose
	public MessageResBasketball data;

	public static class MessageResBasketball implements Serializable {
		private static final long serialVersionUID = 1L;
		@Expose
		public String date;
		@Expose
		public ArrayList<ScheduleBasketball> matches;
	}
}
