/*
 * Carries three strings for Gson; only @Expose fields count when Gson is built with
 * excludeFieldsWithoutExposeAnnotation.
 */
package com.jalvirex.caipiao.response;

import com.google.gson.annotations.Expose;

public class OddDetailRequst {

    @Expose
    public String company_id;
    @Expose
    public String mid;
    // euro, asia or over_under (basketball odds)
    @Expose
    public String type;

    /**
     * type has no getter or setter, so it is used only through its public field.
     */
    public String getCompany_id() {
        return company_id;
    }

    public void setCompany_id(String company_id) {
        this.company_id = company_id;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }
}
