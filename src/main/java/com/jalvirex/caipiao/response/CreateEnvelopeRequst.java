/*
 * Request body that creates an envelope from a title, a money amount and a count, all sent as
 * strings.
 */
package com.jalvirex.caipiao.response;

import com.google.gson.annotations.Expose;

public class CreateEnvelopeRequst {
	@Expose
	public String title;
	@Expose
	public String money;
	@Expose
	public String num;
}
