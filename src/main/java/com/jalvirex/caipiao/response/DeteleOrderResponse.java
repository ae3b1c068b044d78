/*
 * Response for deleting orders whose data is a list of Info entries that declare no fields.
 */
package com.jalvirex.caipiao.response;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

public class DeteleOrderResponse extends BasicResponse {

	private static final long serialVersionUID = -243809876068852015L;
	@Expose
	public ArrayList<Info> data;

	public static class Info {
	}
}
