/*
 * Serializable holder for a list of followed entries, each carrying only a string id, with every
 * field marked @Expose so Gson maps it.
 */
package com.jalvirex.caipiao.entity;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;

public class FocusState implements Serializable{
    private static final long serialVersionUID = -191990144851592795L;
    @Expose
    public ArrayList<FocusS> focusS;//关注列表

    public static class FocusS implements Serializable{
        private static final long serialVersionUID = 8774347757045789371L;
        @Expose
        public String id;
    }
}
