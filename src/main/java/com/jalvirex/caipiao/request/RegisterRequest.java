/*
 * Request body for registration: phone, verification code, password and nickname, each sent as a
 * string.
 */
package com.jalvirex.caipiao.request;

import com.google.gson.annotations.Expose;

public class RegisterRequest {
    @Expose
    public String phone;

    @Expose
    public String code;

    @Expose
    public String password;
    @Expose
    public String nick_name;
}
