/*
 * Response listing configured actions, each with a title, an icon value and a type string.
 */
package com.jalvirex.caipiao.response;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;

public class ConfigurationResponse extends BasicResponse {
    private static final long serialVersionUID = -907207024726345629L;

    @Expose
    public ArrayList<ActionInfo> data;

    /**
     * Entries implement Serializable themselves because the list is held by a Serializable
     * response.
     */
    public class ActionInfo implements Serializable {
        private static final long serialVersionUID = -2836400709149873030L;

        @Expose
        public String title;

        @Expose
        public String ico;

        @Expose
        public String type;
    }
}
