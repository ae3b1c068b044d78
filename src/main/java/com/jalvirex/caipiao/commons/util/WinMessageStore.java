/*
 * Decides whether a win message should be shown by comparing it with the last one recorded through
 * markShown, stored as JSON under the key win.
 */
package com.jalvirex.caipiao.commons.util;

import com.google.gson.Gson;
import com.jalvirex.caipiao.core.XSHApplication;
import com.jalvirex.caipiao.response.RoomMessageResponse;

/**
 * 保存最近显示的一条“恭喜中奖”信息：相同消息不再显示，不同消息距上次显示超过10秒才显示
 */
public class WinMessageStore {

    public static void markShown(RoomMessageResponse.MessageResponse message) {
        PrefStore2 prefs = PrefStore2.getInstance(XSHApplication.instance, PrefStore2.PREFS_NAME);
        Gson gson = new Gson();

        // The show time is stamped on the caller's message object itself before it is saved.
        message.show_time = System.currentTimeMillis();
        prefs.put("win", gson.toJson(message));
    }

    public static boolean shouldShow(RoomMessageResponse.MessageResponse message) {
        boolean back = true;
        PrefStore2 prefs = PrefStore2.getInstance(XSHApplication.instance, PrefStore2.PREFS_NAME);
        Gson gson = new Gson();

        String s = prefs.getString("win", "");
        if (!"".equals(s)) {
            RoomMessageResponse.MessageResponse response = gson.fromJson(s, RoomMessageResponse.MessageResponse.class);
            //消息相同时
            if (response.unique_id.equals(message.unique_id)) {
                back= false;
            }else{
                //消息不同时
                if (System.currentTimeMillis() - response.show_time > 10000) {
                    back = true;
                }else {//没过10秒
                    back=false;//不显示
                }
            }
        }
        return back;
    }
}
