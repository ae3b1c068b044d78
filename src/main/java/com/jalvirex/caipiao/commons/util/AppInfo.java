/*
 * Gives the version name from the package manager, a User-Agent built from it and the device
 * build, and whether this app's process is in the foreground.
 */
package com.jalvirex.caipiao.commons.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.jalvirex.caipiao.core.AppConfig;
import com.jalvirex.caipiao.core.XSHApplication;

import java.util.List;

/**
 * 应用信息：版本名、请求用的 User-Agent、是否在前台
 */
public class AppInfo {

    public static String getVersionName() {
        try {
            // XSHApplication.instance must be set before this is called.
            return XSHApplication.instance.getPackageManager()
                    .getPackageInfo(XSHApplication.instance.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // When the package isn't found, the version is "", and the User-Agent then reads
            // "caipiao/ (Linux; ...".
            return "";
        }
    }

    /** 例如 "caipiao/2.1.0 (Linux; Android 15; Pixel) AppleWebKit/534.30" */
    public static String getUserAgent() {
        return "caipiao/" + getVersionName() + " (Linux; Android " + Build.VERSION.RELEASE + "; "
                + Build.MODEL + ") " + AppConfig.userAgent;
    }

    /** 应用进程是否在前台 */
    public static boolean isActive(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A null process list is treated as not in the foreground.
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // Only the process named like the package is checked. Any importance other than
            // foreground counts as inactive.
            if (process.processName.equals(context.getPackageName())) {
                return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }
}
