/*
 * Groups three strings for Gson; the public fields and their accessors share the same state, so
 * either one sets what gets serialized.
 */
package com.jalvirex.caipiao.response;

import com.google.gson.annotations.Expose;

public class RoomMessageRequst {
    /**
     * start_id and start_time are set independently, and Gson's default settings leave out any
     * that are null.
     */
    @Expose
    public String rid;
    @Expose
    public String start_id;
    @Expose
    public String start_time;

    public String getRid() {
        return rid;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    public String getStart_id() {
        return start_id;
    }

    public void setStart_id(String start_id) {
        this.start_id = start_id;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }
}
