/*
 * Persists a Weibo Oauth2AccessToken's uid, token and expiry time in the com_weibo_sdk_android
 * preferences file and reads them back. isLoggedIn builds on loadToken. clearToken empties the
 * file, after which isLoggedIn returns false.
 */
package com.jalvirex.caipiao.module;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.jalvirex.caipiao.commons.log.Logger;

/**
 * 微博tokn缓存
 */
public class WeiboTokenStore {

    public static void saveToken(Context context, Oauth2AccessToken accessToken) {
        if (context == null || accessToken == null) return;
        SharedPreferences sharedPref = context.getSharedPreferences("com_weibo_sdk_android",
                Context.MODE_APPEND);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("uid", accessToken.getUid());
        editor.putString("access_token", accessToken.getToken());
        editor.putLong("expires_in", accessToken.getExpiresTime());
        // commit writes synchronously and blocks the calling thread until the file is saved.
        editor.commit();
    }

    /**
     * Never returns null for a non-null context: missing values come back as empty strings and an
     * expiry of 0.
     */
    public static Oauth2AccessToken loadToken(Context context) {
        Oauth2AccessToken accessToken = null;
        if (context == null) return accessToken;
        accessToken = new Oauth2AccessToken();
        SharedPreferences sharedPref = context.getSharedPreferences("com_weibo_sdk_android",
                Context.MODE_APPEND);
        accessToken.setUid(sharedPref.getString("uid", ""));
        accessToken.setToken(sharedPref.getString("access_token", ""));
        accessToken.setExpiresTime(sharedPref.getLong("expires_in", 0));
        return accessToken;
    }

    public static void clearToken(Context context) {
        if (context == null) return;
        SharedPreferences sharedPref = context.getSharedPreferences("com_weibo_sdk_android",
                Context.MODE_APPEND);
        SharedPreferences.Editor editor = sharedPref.edit();
        // Removes every key in this file, not only the three that saveToken writes.
        editor.clear();
        editor.commit();
    }

    /**
     * 判断用户是否已登录微博。
     *
     * @return 是否已保存 uid 和 token
     */
    public static boolean isLoggedIn(Context context) {
        Oauth2AccessToken accessToken = loadToken(context);
        Logger.log("sina token %1s, %2s", accessToken.getUid(), accessToken.getExpiresTime());
        // Logged in means both uid and token are non-empty; the expiry time is only logged, not
        // checked, so an expired token still counts.
        return !(TextUtils.isEmpty(accessToken.getUid()) || TextUtils.isEmpty(accessToken.getToken()));
    }

}
