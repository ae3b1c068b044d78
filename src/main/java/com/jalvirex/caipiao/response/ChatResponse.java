/*
 * Response whose data holds two counters, pic and voice, both of the nested Voice type.
 */
package com.jalvirex.caipiao.response;

import com.google.gson.annotations.Expose;

public class ChatResponse extends BasicResponse {
    private static final long serialVersionUID = 2777245262114620827L;

    @Expose
    public Chat data;

    public static class Chat {
        @Expose
        public Voice pic;

        @Expose
        public Voice voice;

        /**
         * Voice is reused for pic as well, so each counter carries an int num and an int enable.
         */
        public class Voice {
            @Expose
            public int num;

            @Expose
            public int enable;
        }
    }
}
