/*
 * Request body asking for an auth code for a phone number, with a forced-refresh flag sent as a
 * string.
 */
package com.jalvirex.caipiao.request;

import com.google.gson.annotations.Expose;

public class AuthCodeRequest {
    @Expose
    public String phone;

    @Expose
    public String _force_refresh;
}
