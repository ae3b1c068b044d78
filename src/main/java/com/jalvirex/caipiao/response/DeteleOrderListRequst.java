/*
 * Request body that selects which order lists to delete by a type string.
 */
package com.jalvirex.caipiao.response;

import com.google.gson.annotations.Expose;

public class DeteleOrderListRequst {
    @Expose
    public String type;//1彩票，2追号   3所有
}
