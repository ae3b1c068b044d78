/*
 * Request body that asks for envelope results by id, with a page number and page size.
 */
package com.jalvirex.caipiao.response;

import com.google.gson.annotations.Expose;

public class EnvelopResultRequst {
	@Expose
	public String id;
	@Expose
	public int page;
	@Expose
	public int page_size;
}
