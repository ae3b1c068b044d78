/*
 * Response that lists bind records for third-party logins; each record holds ids, a token, the
 * login, expiry and bind times, the auth type, the bound auth id and an avatar.
 */
package com.jalvirex.caipiao.response;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

public class BindXinNaWeiboInfoResponse extends BasicResponse {
    private static final long serialVersionUID = -6763544598585383695L;

    @Expose
    public ArrayList<BindInfo> data;

    /**
     * Every field is a string, times included, so any parsing or comparison is left to the caller.
     */
    public class BindInfo {
        @Expose
        public String id;

        @Expose
        public String uid;

        @Expose
        public String token;

        @Expose
        public String auth_login_time;

        @Expose
        public String expired_time;

        @Expose
        public String bind_time;

        @Expose
        public String auth_type;

        @Expose
        public String bind_auth_id;

        @Expose
        public String avatar;
    }
}
