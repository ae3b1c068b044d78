/*
 * Serializable, Gson-mapped user profile: identity and contact fields, the two balances and the
 * available score as strings, a verification flag, a role list, a numeric level and a long
 * lastTime.
 */
package com.jalvirex.caipiao.entity;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;

public class UserInfo implements Serializable {
    private static final long serialVersionUID = -8254215696733846459L;

    @Expose
    public String uid;

    @Expose
    public String nick_name;

    @Expose
    public String avatar;

    @Expose
    public String email;

    @Expose
    public String phone;

    @Expose
    public String birthday;

    @Expose
    public String gender;

    @Expose
    public String master_balance;

    @Expose
    public String slave_balance;

    @Expose
    public String available_score;// 可用积分

    @Expose
    public String is_verified;

    @Expose
    public ArrayList<Roles> roles;

    @Expose
    public int level;

    @Expose
    public long lastTime;

    /**
     * Non-static inner class, so Java ties each Roles instance to an enclosing UserInfo instance
     * rather than letting it stand alone.
     */
    public class Roles implements Serializable {
        @Expose
        public int role = 1;

        @Expose
        public String rid;
    }

}
