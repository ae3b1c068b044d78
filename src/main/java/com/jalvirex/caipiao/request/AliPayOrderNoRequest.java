/*
 * Request body carrying an amount and an order id, both as strings, with each field marked for
 * Gson exposure.
 */
package com.jalvirex.caipiao.request;

import com.google.gson.annotations.Expose;

public class AliPayOrderNoRequest {
    @Expose
    public String amount;

    @Expose
    public String order_id;
}
