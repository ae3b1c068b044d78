/*
 * Saves a list of strings, wrapped in ShaiInfos, as one JSON value under a single key in its own
 * SharedPreferences file, and reads it back as a new list.
 */
package com.jalvirex.caipiao.commons.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.jalvirex.caipiao.core.XSHApplication;
import com.jalvirex.caipiao.response.ShaiInfos;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页 shai 列表存储
 */
public class ShaiStore {
    public static SharedPreferences prefs = XSHApplication.instance.getSharedPreferences("home_shai_info", Context.MODE_PRIVATE);
    public static SharedPreferences.Editor editor = prefs.edit();

    public static String KEY = "shai";

    public static void saveShaiList(ArrayList<String> shaiInfo){
        Gson gson = new Gson();
        ShaiInfos info = new ShaiInfos();
        info.data = shaiInfo;

        String s = gson.toJson(info);
        editor.putString(KEY, s).apply();
    }

    public static List<String> getShaiList(){
        List<String> back = new ArrayList<String>();

        Gson gson = new Gson();
        ShaiInfos info;

        // Parsing runs before the empty check; Gson returns null for an empty string, and the
        // check then skips info, so an empty or cleared store yields an empty list.
        info = gson.fromJson(prefs.getString(KEY, ""), ShaiInfos.class);
        if (!"".equals(prefs.getString(KEY,""))){
            back.addAll(info.data);

            return back;
        }else {
            return back;
        }
    }

    public static void clearShaiList(){
        // The empty string written here is what getShaiList reads as no items.
        editor.putString(KEY, "").apply();
    }
}
