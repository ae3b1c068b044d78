/*
 * The data list holds ZuType items. Each item has three LotteryTypeEntity slots, filled from the
 * keys jc_basketball, jc_football and bd_football.
 */
package com.jalvirex.caipiao.response;

import com.google.gson.annotations.Expose;
import com.jalvirex.caipiao.entity.LotteryTypeEntity;

import java.util.ArrayList;

public class LotteryTypeResponse extends BasicResponse {
	private static final long serialVersionUID = -9052252645625760532L;

    @Expose
    public ArrayList<ZuType> data;

    public class ZuType {
        @Expose
        public LotteryTypeEntity jc_basketball;

        @Expose
        public LotteryTypeEntity jc_football;

        @Expose
        public LotteryTypeEntity bd_football;
    }
}
