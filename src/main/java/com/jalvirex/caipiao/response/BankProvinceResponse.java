/*
 * Response for bank province lookups: data is a list of entries, each holding its values as a list
 * of strings.
 */
package com.jalvirex.caipiao.response;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

public class BankProvinceResponse extends BasicResponse {
    private static final long serialVersionUID = -4770376921335110506L;

    @Expose
    public ArrayList<BankInfo> data;

    public class BankInfo {
        @Expose
        public ArrayList<String> info;
    }
}
