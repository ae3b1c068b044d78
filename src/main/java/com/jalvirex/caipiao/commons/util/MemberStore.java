/*
 * Keeps user profiles as JSON in the "member_info" SharedPreferences file, keyed by uid. One
 * static preferences handle and one shared editor serve every method. loadUserInfo reads a profile
 * and saves it back with a fresh lastTime. removeExpired walks every stored entry and hands those
 * TimeFormatter reports as expired to removeUser. removeUser deletes other users' records, but for
 * the signed-in user it starts a UserInfoTask refresh instead.
 */
package com.jalvirex.caipiao.commons.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.jalvirex.caipiao.core.UserSession;
import com.jalvirex.caipiao.core.XSHApplication;
import com.jalvirex.caipiao.entity.UserInfo;
import com.jalvirex.caipiao.response.LoginResponse;
import com.jalvirex.caipiao.task.UserInfoTask;

import java.util.Map;

/**
 * 本地缓存的用户信息
 */

public class MemberStore
{
    public static SharedPreferences preferences;
    public static SharedPreferences.Editor editor;
    static {
        // Runs on first use of the class, so XSHApplication.instance must already be set. User
        // records and the "isnew2" flag share this file, so clearAll wipes both.
        preferences = XSHApplication.instance.getSharedPreferences("member_info",Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    /**
     * Returns a new UserInfo, never null. uid "0" gets a fixed built-in profile without reading
     * storage. A stored record whose own uid matches is copied and saved again with the current
     * time, and anything else yields an empty object. The resave renews the lastTime that
     * removeExpired checks.
     */
    public static UserInfo loadUserInfo(String uid){
        Gson json = new Gson();
        UserInfo user = new UserInfo();
        if("0".equals(uid)){
            user.avatar = "http://img.example/images/kefu.jpg";
            user.nick_name = "小秘书";
            user.lastTime = System.currentTimeMillis();
            user.uid = "0";
        }
        else if(!"".equals(preferences.getString(uid,""))){
            UserInfo su = json.fromJson(preferences.getString(uid, ""), UserInfo.class);
            if (uid.equals(su.uid)) {
                user.uid = su.uid;
                user.nick_name = su.nick_name;
                user.avatar = su.avatar;
                user.lastTime = System.currentTimeMillis();
                user.level = su.level;
                user.roles = su.roles;
                saveUser(user);
            }
        }
        return user;
    }

    public static void  removeUser(String uid){
        if (!"".equals(preferences.getString(uid, ""))){
            // The signed-in user's record is not removed. Instead a user-info request runs, and on
            // success UserSession.saveUserInfo stores the first returned entry.
            if (uid.equals(UserSession.getUserId())) {
                refreshLogin(false);
            }
            else {
                editor.remove(uid);
                editor.apply();
            }
        }
    }

    private static void refreshLogin(boolean silent) {
        UserInfoTask task = new UserInfoTask(XSHApplication.instance, silent) {
            @Override
            protected void onSuccess(LoginResponse logindata) {
                if (logindata != null && logindata.code == 0 && logindata.data != null) {
                    UserSession.saveUserInfo(logindata.data.get(0));
                }
            }
        };
        task.execute();
    }

    public static void removeExpired(){
        // getAll also returns non-JSON entries such as the "isnew2" boolean. The String cast or
        // JSON parse fails for them, and the catch skips the entry.
        Map<String,?> users = preferences.getAll();
        for (Map.Entry<String,?> u : users.entrySet()) {
            try {
                UserInfo su = new Gson().fromJson((String) u.getValue(), UserInfo.class);
                if (TimeFormatter.isExpired(su.lastTime)) {
                    removeUser(su.uid);
                }
            } catch (Exception e) {
                continue;
            }
        }
    }

    public static void saveUser(UserInfo user) {
        Gson json = new Gson();
        editor.putString(user.uid, json.toJson(user)).apply();
    }

    public static void clearAll(){
        editor.clear().apply();
    }

    public static boolean isNewUser(){
        return preferences.getBoolean("isnew2",false);
    }
    public static void setNewUser(boolean flag){
        editor.putBoolean("isnew2",flag).apply();
    }
}
