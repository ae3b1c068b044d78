/*
 * Returns the display height in pixels through the activity's window manager.
 */
package com.jalvirex.caipiao.commons.util;

import android.app.Activity;
import android.util.DisplayMetrics;

public class ScreenUtil {

    /** 屏幕高度（像素） */
    public static int getScreenHeight(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        // Display.getMetrics may leave out system decorations such as the navigation bar.
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.heightPixels;
    }
}
