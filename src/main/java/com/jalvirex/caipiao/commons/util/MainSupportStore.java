/*
 * Keeps one boolean in the "main_support_info" preferences file, read through isSupport and
 * written through setSupport, with a shared static editor.
 */
package com.jalvirex.caipiao.commons.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalvirex.caipiao.core.XSHApplication;

public class MainSupportStore {

    /**
     * Like ShaiInfoStore, this needs XSHApplication.instance set before the class is first used.
     */
    public static SharedPreferences prefs = XSHApplication.instance.getSharedPreferences("main_support_info", Context.MODE_PRIVATE);
    public static SharedPreferences.Editor editor = MainSupportStore.prefs.edit();


    public static boolean isSupport(){

        // This reads true until setSupport has stored a value.
        return prefs.getBoolean("is_support",true);
    }


    public static void setSupport(boolean isSupport){

        // apply() updates the in-memory value at once and writes it to disk in the background.
        editor.putBoolean("is_support",isSupport).apply();
    }

}
