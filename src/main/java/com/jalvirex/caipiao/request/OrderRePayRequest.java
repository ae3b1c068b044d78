/*
 * Request body that names the order id to pay again.
 */
package com.jalvirex.caipiao.request;

import com.google.gson.annotations.Expose;

public class OrderRePayRequest {
	@Expose
	public String order_id;
    
}
