/*
 * Request body that binds by auth id and fid; both are set only through the constructor.
 */
package com.jalvirex.caipiao.request;

import com.google.gson.annotations.Expose;

public class WeiboSubmitRequest {
    @Expose
    public String auth_id;

    @Expose
    public String fid;

    /**
     * No no-argument constructor exists, so both ids are required.
     */
    public WeiboSubmitRequest(String auth_id, String fid) {
        super();
        this.auth_id = auth_id;
        this.fid = fid;
    }
}
