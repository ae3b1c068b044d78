/*
 * Request body that names the order id to delete.
 */
package com.jalvirex.caipiao.response;

import com.google.gson.annotations.Expose;

public class DeteleOrderRequst {
    @Expose
    public String order_id;
}
