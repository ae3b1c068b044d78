/*
 * Request body that submits identity and bank details for the user: real name, ID number, phone,
 * password, and the bank card with its province, city, bank name and branch.
 */
package com.jalvirex.caipiao.request;

import com.google.gson.annotations.Expose;

public class SubmitIndentityRequest {
    @Expose
    public String user_real_name;

    @Expose
    public String bank_card_no;

    @Expose
    public String password;

    @Expose
    public String id_card_no;

    @Expose
    public String phone;

    @Expose
    public String bank_province;

    @Expose
    public String bank_city;

    @Expose
    public String bank_name;

    @Expose
    public String bank_branch;
}
