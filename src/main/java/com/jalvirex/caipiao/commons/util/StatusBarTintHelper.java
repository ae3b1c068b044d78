/*
 * Adds a view as tall as the status bar to the top of the activity's decor view.
 * setStatusBarTintEnabled shows or hides it, and setStatusBarTintResource paints it. The view
 * starts hidden, so it must be enabled before any tint shows.
 */
package com.jalvirex.caipiao.commons.util;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 给沉浸式（半透明）状态栏着色：在窗口顶部状态栏的位置放一个同高的色块。
 */
public class StatusBarTintHelper {

    private final View tintView;

    public StatusBarTintHelper(Activity activity) {
        int height = 0;
        // The height comes from the platform dimen status_bar_height. If that isn't found, the
        // view keeps height 0 and shows nothing.
        int resId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resId > 0) {
            height = activity.getResources().getDimensionPixelSize(resId);
        }
        tintView = new View(activity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        params.gravity = Gravity.TOP;
        tintView.setLayoutParams(params);
        tintView.setVisibility(View.GONE);
        ((ViewGroup) activity.getWindow().getDecorView()).addView(tintView);
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        tintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    /** resId 是颜色或 drawable 资源 */
    public void setStatusBarTintResource(int resId) {
        tintView.setBackgroundResource(resId);
    }
}
