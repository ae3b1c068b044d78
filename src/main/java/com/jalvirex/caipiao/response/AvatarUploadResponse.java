/*
 * Response whose data field is a single string returned after an avatar upload, plus the inherited
 * code and message.
 */
package com.jalvirex.caipiao.response;

import com.google.gson.annotations.Expose;

public class AvatarUploadResponse extends BasicResponse {
    private static final long serialVersionUID = -5494644629390052052L;

    @Expose
    public String data;
}
