/*
 * Response listing payment gateways, each with a method string, a name, a description and an int
 * version.
 */
package com.jalvirex.caipiao.response;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

public class GatewayResponse extends BasicResponse {
    private static final long serialVersionUID = -2194789292107997338L;

    @Expose
    public ArrayList<Gateway> data;

    public class Gateway {
        @Expose
        public String method;

        @Expose
        public String name;

        @Expose
        public String description;

        @Expose
        public int version;
    }
}
