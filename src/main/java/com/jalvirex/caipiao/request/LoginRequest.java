/*
 * Request body for login: an account and a password, both set only through the constructor.
 */
package com.jalvirex.caipiao.request;

import com.google.gson.annotations.Expose;

public class LoginRequest {
    @Expose
    public String account;

    @Expose
    public String password;
    
    /**
     * No no-argument constructor is declared, so callers must supply both values.
     */
    public LoginRequest(String account,String password){
        super();
        this.account=account;
        this.password=password;
    }
}
