/*
 * Maps a reply whose data object carries a single description string.
 */
package com.jalvirex.caipiao.response;

import com.google.gson.annotations.Expose;

public class PaymentGatewayResponse extends BasicResponse {

	private static final long serialVersionUID = -2194789292107997338L;
	
	@Expose
	public PaymentGateway data;
	
	public class PaymentGateway {
		@Expose
		public String description;
	}

}
