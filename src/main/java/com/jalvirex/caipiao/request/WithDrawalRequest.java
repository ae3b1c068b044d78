/*
 * Request body for a withdrawal, carrying the amount as a string.
 */
package com.jalvirex.caipiao.request;

import com.google.gson.annotations.Expose;

public class WithDrawalRequest {
    @Expose
    public String amount;

    /**
     * The amount can only be supplied through this constructor.
     */
    public WithDrawalRequest(String amount) {
        super();
        this.amount = amount;
    }
}
