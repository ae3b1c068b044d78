/*
 * Request body for a third-party login: token, auth type, nickname, avatar, expiry time and the
 * auth id to bind.
 */
package com.jalvirex.caipiao.request;

import com.google.gson.annotations.Expose;

public class XinNaWeiboRequest {
    @Expose
    public String token;

    @Expose
    public String auth_type;

    @Expose
    public String nick_name;

    @Expose
    public String avatar;

    @Expose
    public String expired_time;

    @Expose
    public String bind_auth_id;
}
