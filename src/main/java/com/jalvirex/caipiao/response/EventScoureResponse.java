/*
 * Response for event standings: data holds an is_group int and a list of named entries.
 */
package com.jalvirex.caipiao.response;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

public class EventScoureResponse extends BasicResponse {
    private static final long serialVersionUID = 1785236714437351839L;

    @Expose
    public EventScoureItem data;

    public class EventScoureItem {
        @Expose
        public int is_group;

        @Expose
        public ArrayList<EventScoure> items;
    }

    /**
     * ranking is a list of rows, and each row is a list of strings.
     */
    public class EventScoure {
        @Expose
        public String name;

        @Expose
        public ArrayList<ArrayList<String>> ranking;
    }
}
