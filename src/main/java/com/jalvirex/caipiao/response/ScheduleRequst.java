package com.jalvirex.caipiao.response;

import com.google.gson.annotations.Expose;

/**
 * Only date, token and uid have accessors. beidan and jingcai are read and written directly and
 * stay 0 unless set.
 */
public class ScheduleRequst {

    @Expose
    public String date;
    @Expose
    public String uid;
    @Expose
    public String token;
    @Expose
    public int beidan;
    @Expose
    public int jingcai;

    /**
     * @return the date
     */
    public String getDate() {
        return date;
    }

    /**
     * @return the token
     */
    public String getToken() {
        return token;
    }

    /**
     * @return the uid
     */
    public String getUid() {
        return uid;
    }

    /**
     * @param date the date to set
     */
    public void setDate(String date) {
        this.date = date;
    }

    /**
     * @param token the token to set
     */
    public void setToken(String token) {
        this.token = token;
    }

    /**
     * @param uid the uid to set
     */
    public void setUid(String uid) {
        this.uid = uid;
    }
}
