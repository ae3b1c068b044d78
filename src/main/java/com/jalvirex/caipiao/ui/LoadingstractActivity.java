/*
 * Provides an abstract full-screen activity base that subclasses complete through
 * createContentView, initViews and onClickView. onCreate sets the window flags and asks
 * interceptCreate whether to skip view setup. Unless skipped, it installs the subclass view and
 * then calls initViews. On API 19 and later it also makes the status bar translucent with a
 * transparent tint. Clicks on views that use this activity as their listener go to onClickView,
 * and messages sent to uiHandler go to handleUiMessage.
 */
package com.jalvirex.caipiao.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.jalvirex.caipiao.R;
import com.jalvirex.caipiao.commons.util.StatusBarTintHelper;
import com.jalvirex.caipiao.commons.dialog.XSHAlertDialog;

import java.util.List;

@SuppressLint("NewApi")
public abstract class LoadingstractActivity extends FragmentActivity implements
        View.OnClickListener {
    protected boolean appVisible = true;

    public boolean loadingShown = false;
    public boolean cancelable = true;
    public XSHAlertDialog loadingDialog = null;

    @SuppressLint("HandlerLeak")
    public Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            handleUiMessage(msg);
        }
    };

    protected boolean restoreOnCreate = true;

    protected void handleUiMessage(Message msg) {
        // do nothing
    }

    /**
     * Returning true skips the default content view setup in onCreate.
     */
    boolean interceptCreate(Bundle savedInstanceState) {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features and flags are set before super.onCreate and before any setContentView,
        // because requestWindowFeature fails once content has been added.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        // When interceptCreate returns true, neither createContentView nor initViews runs, but the
        // status bar setup below still does.
        if (!interceptCreate(savedInstanceState)) {
            View contentView = createContentView();
            // A null view leaves the content unset, yet initViews is still called.
            if (contentView != null) {
                setContentView(contentView);
            }
            initViews();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setStatusBarTranslucent(true);
            StatusBarTintHelper tintHelper = new StatusBarTintHelper(
                    LoadingstractActivity.this);
            tintHelper.setStatusBarTintEnabled(true);
            tintHelper.setStatusBarTintResource(R.color.transparent);
        }
    }

    public abstract View createContentView();

    @TargetApi(19)
    private void setStatusBarTranslucent(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            // Example: with flags 0, ORing in the translucent bit leaves exactly that bit set;
            // turning it off ANDs with the bit's complement and keeps every other flag as it was.
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    protected abstract void onClickView(View view);

    public abstract void initViews();

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        onClickView(v);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // appVisible only ever turns false here, when no process of this package reports
        // foreground importance at stop time.
        if (!isAppInForeground()) {
            appVisible = false;
        }
    }

    public boolean isAppInForeground() {
        ActivityManager am = (ActivityManager) getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        String currPackage = getApplicationContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = am
                .getRunningAppProcesses();
        // A null process list counts as background, so the method returns false.
        if (appProcesses != null) {
            for (ActivityManager.RunningAppProcessInfo app : appProcesses) {
                // Only a process whose name equals the package name counts, which is the app's
                // default process.
                if (app.processName.equals(currPackage)
                        && app.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                }
            }
        }
        return false;
    }
}
