/*
 * Response carrying one Unifiedorder object. Every field is a String; Gson accepts a JSON number
 * for a String field and keeps its digits, so timestamp also arrives as text.
 */
package com.jalvirex.caipiao.response;

import com.google.gson.annotations.Expose;

public class WXUnifiedorderResponse extends BasicResponse{

	private static final long serialVersionUID = -352983453549648102L;
	@Expose
	public Unifiedorder data;
    public static class Unifiedorder{
    	@Expose
    	public String appid;
    	@Expose
    	public String noncestr;
    	@Expose
    	public String packagevalue;
    	@Expose
    	public String partnerid;
    	@Expose
    	public String prepayid;
    	@Expose
    	public String sign;
    	@Expose
    	public String timestamp;
    	@Expose
    	public String trade_no;
    }
}
