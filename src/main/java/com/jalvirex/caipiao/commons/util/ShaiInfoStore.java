/*
 * Stores a list of strings as Gson JSON under the "shai" key, wrapped in a ShaiInfos object, and
 * reads it back as a fresh list. The static prefs and editor are created on first class use.
 */
package com.jalvirex.caipiao.commons.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.jalvirex.caipiao.core.XSHApplication;
import com.jalvirex.caipiao.response.ShaiInfos;

import java.util.ArrayList;
import java.util.List;

public class ShaiInfoStore {
    /**
     * Initialised when the class is first loaded, so XSHApplication.instance must already be set by
     * then.
     */
    public static SharedPreferences prefs = XSHApplication.instance.getSharedPreferences("shai_info", Context.MODE_PRIVATE);
    public static SharedPreferences.Editor editor = ShaiInfoStore.prefs.edit();

    public static String shaiKey = "shai";

    public static void saveShaiData(ArrayList<String> data) {
        Gson g = new Gson();
        ShaiInfos shaiInfos = new ShaiInfos();
        shaiInfos.data = data;
        String str = g.toJson(shaiInfos);

        editor.putString(shaiKey, str).apply();

    }

    public static List<String> loadShaiData() {

        List<String> data=new ArrayList<>();

        // Gson returns null for an empty string, so after clearShaiData or before any save,
        // shaiInfos is null here.
        ShaiInfos shaiInfos = new Gson().fromJson(prefs.getString(shaiKey, ""), ShaiInfos.class);

        // This check skips the loop when nothing is stored, so the null from above is never
        // dereferenced and an empty list is returned.
        if (!"".equals(prefs.getString(shaiKey, ""))){

            for (String shai:shaiInfos.data){
                data.add(shai);
            }

        }

        return data;

    }

    public static boolean containsShai(List<String> data, String gid) {

        return data.contains(gid);
    }


    public static boolean containsAnyShai(List<String> data, List<String> shais) {

        boolean isHas=false;

        // The loop checks every item without stopping early. For example, data [a,b] and shais
        // [c,b] give true.
        for (int i=0;i< shais.size();i++){
            if (data.contains(shais.get(i))){
                isHas=true;
            }

        }

        return isHas;
    }

    public static void clearShaiData() {

        // Storing "" rather than removing the key is what loadShaiData treats as empty.
        editor.putString(shaiKey,"").apply();
    }

}
