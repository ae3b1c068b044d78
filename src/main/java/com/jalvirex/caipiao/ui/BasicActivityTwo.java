/*
 * Base activity that keeps the screen on and, from API 19 up, makes the status bar translucent and
 * tints it with color_title_bg through StatusBarTintHelper. Its onClick ignores every click unless
 * a subclass overrides it.
 */
package com.jalvirex.caipiao.ui;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.jalvirex.caipiao.R;
import com.jalvirex.caipiao.commons.util.StatusBarTintHelper;

public class BasicActivityTwo extends APartentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // 保持屏幕常亮
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The keep-screen-on window flag is set before super.onCreate runs.
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // 透明状态栏
            this.setTranslucentStatusBar(true);
            // 创建状态栏的管理实例
            StatusBarTintHelper tintHelper = new StatusBarTintHelper(this);
            // 激活状态栏
            tintHelper.setStatusBarTintEnabled(true);
            // 设置一个颜色给系统栏
            tintHelper.setStatusBarTintResource(R.color.color_title_bg);

        }
    }

    @TargetApi(19)
    private void setTranslucentStatusBar(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {

    }
}
