/*
 * Response for envelope results: data holds the envelope Detail, a won value and a list of Splits,
 * one per winning share. Detail and Splits both reuse EnvelopeInfoResponse.User for people. Money
 * amounts and counts are strings, while status and is_most are ints.
 */
package com.jalvirex.caipiao.response;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

public class EnvelopeResultResponse extends BasicResponse {
    private static final long serialVersionUID = 4861537859873186409L;

    @Expose
    public EnvelopeResult data;

    public class EnvelopeResult {
        @Expose
        public Detail detail;

        @Expose
        public String won;

        @Expose
        public ArrayList<Splits> splits;
    }

    /**
     * grabbed_money and grabbed_num sit beside money and num, so totals and progress come back
     * together.
     */
    public class Detail {
        @Expose
        public String id;

        @Expose
        public String title;

        @Expose
        public EnvelopeInfoResponse.User user;

        @Expose
        public String money;

        @Expose
        public String num;

        @Expose
        public String start_time;

        @Expose
        public String end_time;

        @Expose
        public String grabbed_money;

        @Expose
        public String grabbed_num;

        @Expose
        public int status;
    }

    /**
     * Each split pairs a winner with the money won and the win time.
     */
    public class Splits {

        @Expose
        public EnvelopeInfoResponse.User winner;

        @Expose
        public String id;

        @Expose
        public String money;

        @Expose
        public String win_time;

        @Expose
        public int is_most;
    }
}
