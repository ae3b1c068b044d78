/*
 * Base activity that registers each instance with ActivityStackManager on create and removes it on
 * destroy, forces a fixed font scale on every resource lookup, and tracks when the whole app moves
 * between foreground and background. On resume, if TabStateStore says the app is not yet in the
 * foreground and no picture is being chosen, it starts the push service, marks the app foreground
 * and asks for an update check. On stop, if the process is no longer foreground, it marks the app
 * as backgrounded, stops push without restart and dismisses progressDialog. The TabStateStore
 * flags and XSHApplication.choosingPicture are the shared state that keeps these two transitions
 * paired.
 */
package com.jalvirex.caipiao.ui;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;

import com.jalvirex.caipiao.commons.dialog.XSHAlertDialog;
import com.jalvirex.caipiao.commons.update.UpdateAppManager;
import com.jalvirex.caipiao.commons.util.TabStateStore;
import com.jalvirex.caipiao.core.ActivityStackManager;
import com.jalvirex.caipiao.core.XSHApplication;
import com.jalvirex.caipiao.push.Pushservice;

import java.util.List;

@SuppressLint("NewApi") public abstract class APartentActivity extends FragmentActivity implements View.OnClickListener {
	public Void voidPlaceholder = null;
	public XSHAlertDialog progressDialog;

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityStackManager.getInstance().addActivity(APartentActivity.this);
	}

	/**
	 * Each call builds a fresh Configuration from setToDefaults with fontScale 0.88 and applies it
	 * to the shared Resources, so text ignores the system font size setting; every other field of
	 * the configuration is also reset to its default here, not just the font scale.
	 */
	@Override public Resources getResources() {
		Resources res = super.getResources();
		Configuration config = new Configuration();
		config.setToDefaults();
		config.fontScale = 0.88f;
		res.updateConfiguration(config, res.getDisplayMetrics());
		return res;
	}

	@Override protected void onDestroy() {
		ActivityStackManager.getInstance().removeActivity(APartentActivity.this);
		super.onDestroy();
	}

	/**
	 * The foreground check runs before super.onResume, so the push service and update check start
	 * before subclass resume code.
	 */
	@Override protected void onResume() {
		if (!TabStateStore.isForeground()) {
			if (!XSHApplication.choosingPicture) {
				Log.e("APartentActivity", "进入前台");
			Pushservice.startPushService(APartentActivity.this, true);
				TabStateStore.setForeground(true);
                // 主动检测一次更新
                UpdateAppManager.sendCheckBroadcast(APartentActivity.this, false, false);
            }
		}

		super.onResume();
	}

	@Override protected void onPause() {
		super.onPause();
	}

	/**
	 * By onStop another activity of the same app may already be in front, so background handling
	 * only happens when the process itself has lost foreground importance, not merely this screen.
	 */
	@Override protected void onStop() {
		if (!isAppForeground()) {
			if (!XSHApplication.choosingPicture) {
				Log.e("APartentActivity", "进入后台");
				TabStateStore.setForeground(false);
				TabStateStore.setEnteredBackground(true);
			Pushservice.stopPushServiceNoRestart(APartentActivity.this);

				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}
		}
		super.onStop();
	}

	/**
	 * Above KitKat it scans running processes for one named after the package with
	 * IMPORTANCE_FOREGROUND, returning false for a null list; on KitKat and older it compares the
	 * package of the top activity in the first running task with this app's package.
	 */
	public boolean isAppForeground() {
		ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = getApplicationContext().getPackageName();
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
			List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
			if (appProcesses == null) {
				return false;
			}
			for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
				if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					return true;
				}
			}
		} else {
			List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
			ActivityManager.RunningTaskInfo runningTaskInfo = tasks.get(0);
			ComponentName topActivity = runningTaskInfo.topActivity;
			String topPackage = topActivity.getPackageName();
			if (topPackage != null && topPackage.equals(getPackageName())) {
				return true;
			}
		}
		return false;
	}
}
