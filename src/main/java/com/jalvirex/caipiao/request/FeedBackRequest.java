/*
 * Request body that carries one free-text feedback string.
 */
package com.jalvirex.caipiao.request;

import com.google.gson.annotations.Expose;

public class FeedBackRequest {
    @Expose
    public String content;


    /**
     * The constructor is the only way to build it, so content is set at creation.
     */
    public FeedBackRequest(String content) {
        super();
        this.content = content;
    }

}
