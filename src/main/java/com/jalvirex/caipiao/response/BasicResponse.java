/*
 * Base type for most responses, holding the message text and a numeric code shared by every
 * subclass.
 */
package com.jalvirex.caipiao.response;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class BasicResponse implements Serializable {
    private static final long serialVersionUID = 4148956065334710801L;

    @Expose
    public String message;

    /**
     * The -1 default stays whenever a parser never assigns code, as in AliPayOrderNoResponse when
     * the key is absent.
     */
    @Expose
    public int code = -1;
}
