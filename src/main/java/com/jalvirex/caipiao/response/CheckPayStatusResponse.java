/*
 * Response for a payment-status check. data is a list of PayStatus entries, and each entry nests
 * the order it paid for as an OrderInfo. Every status, amount and time in both types is a string,
 * so callers convert values themselves.
 */
package com.jalvirex.caipiao.response;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

public class CheckPayStatusResponse extends BasicResponse {
    private static final long serialVersionUID = 6809081437107121580L;

    /**
     * Sent as a list, so a reply may hold several payment records.
     */
    @Expose
    public ArrayList<PayStatus> data;

    public static class PayStatus {
        @Expose
        public String payment_method;

        @Expose
        public String real_payment_amount;

        @Expose
        public String trade_no;

        @Expose
        public String trade_status;

        /**
         * This nested "data" key sits inside each list entry, separate from the top-level data
         * list.
         */
        @Expose
        public OrderInfo data;
    }

    /**
     * This type is static, so it can be created without a response instance; it holds the order's
     * payment, lottery and award fields.
     */
    public static class OrderInfo {
        @Expose
        public String order_id;

        @Expose
        public String payment_method;

        @Expose
        public String status;

        @Expose
        public String create_time;

        @Expose
        public String completed_time;

        @Expose
        public String description;

        @Expose
        public String lottery_status;

        @Expose
        public String lottery_type;

        @Expose
        public String lottery_sub_type;

        @Expose
        public String lottery_multiple;

        @Expose
        public String lottery_period;

        @Expose
        public String lottery_total_stake;

        @Expose
        public String lottery_total_bonus;

        @Expose
        public String lottery_total_pre_bonus;

        @Expose
        public String lottery_predict_bonus;

        @Expose
        public String payment_status;

        @Expose
        public String amount;

        @Expose
        public String payment_amount;

        @Expose
        public String payment_time;

        @Expose
        public String predict_open_award_time;

        @Expose
        public String open_award_time;

        @Expose
        public String award_time;
    }
}
