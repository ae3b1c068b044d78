/*
 * Request body that carries the period id to query, sent as a string.
 */
package com.jalvirex.caipiao.request;

import com.google.gson.annotations.Expose;

public class GuessWinRequest {
    @Expose
    public String period_id;
}
