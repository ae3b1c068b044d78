/*
 * Response for bank lookups: data is a list of entries, each wrapping a list of strings, on top of
 * the inherited code and message.
 */
package com.jalvirex.caipiao.response;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

public class BankResponse extends BasicResponse {
    private static final long serialVersionUID = 5542671795926467596L;

    @Expose
    public ArrayList<BankInfo> data;

    public class BankInfo {
        @Expose
        public ArrayList<String> info;
    }
}
