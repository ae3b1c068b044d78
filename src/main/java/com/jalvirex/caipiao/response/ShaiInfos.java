/*
 * Wraps a list of strings under data and does not extend BasicResponse.
 */
package com.jalvirex.caipiao.response;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

public class ShaiInfos {
	@Expose
	public ArrayList<String> data;
}
