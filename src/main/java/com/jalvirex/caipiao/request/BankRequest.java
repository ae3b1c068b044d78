/*
 * Request body that filters banks by city, bank name and province code, all sent as strings.
 */
package com.jalvirex.caipiao.request;

import com.google.gson.annotations.Expose;

public class BankRequest {
    @Expose
    public String city;//城市名

    @Expose
    public String bank;//银行名称

    @Expose
    public String province;//省份代码
}
