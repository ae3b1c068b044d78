/*
 * Response whose payload is a plain list of strings; data is null when the reply has no data key.
 */
package com.jalvirex.caipiao.response;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

public class ServerResponse extends BasicResponse {

	private static final long serialVersionUID = 1357112326346302600L;
	@Expose
	public ArrayList<String> data;
	
	
}
