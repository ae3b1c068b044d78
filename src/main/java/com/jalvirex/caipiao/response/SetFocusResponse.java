/*
 * Models the reply to a focus request: Gson fills data, message and code from JSON, where data is
 * a nested array whose inner arrays hold Focus objects, each pairing an mid with a follow_status
 * string. Callers read data and message through the getters, while code has no accessor and is
 * read from the public field.
 */
package com.jalvirex.caipiao.response;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;

public class SetFocusResponse {

    /**
     * The outer list mirrors the outer JSON array and each inner list is one group of Focus
     * entries; either level stays null if absent from the JSON.
     */
    @Expose
    public ArrayList<ArrayList<Focus>> data;
    @Expose
    public String message;
    @Expose
    public int code;

    public SetFocusResponse() {
    }

    public ArrayList<ArrayList<Focus>> getData() {
        return this.data;
    }

    public void setData(ArrayList<ArrayList<Focus>> data_) {
        this.data = data_;
    }

    public String getMessage() {
        return this.message;
    }

    public void setMessage(String message_) {
        this.message = message_;
    }

    public class Focus implements Serializable {
        private static final long serialVersionUID = -2122704325972800673L;
        @Expose
        public String follow_status;
        @Expose
        public String mid;

        public Focus() {
        }

        public String getFollow_status() {
            return this.follow_status;
        }

        public void setFollow_status(String follow_status_) {
            this.follow_status = follow_status_;
        }

        public String getMid() {
            return this.mid;
        }

        public void setMid(String mid_) {
            this.mid = mid_;
        }
    }
}
