package com.jalvirex.caipiao.core;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * The open screens, registered by APartentActivity from onCreate to onDestroy.
 */
public class ActivityStackManager {

	private static final ActivityStackManager INSTANCE = new ActivityStackManager();

	private final List<Activity> activities = new ArrayList<Activity>();

	public static ActivityStackManager getInstance() {
		return INSTANCE;
	}

	public synchronized void addActivity(Activity activity) {
		activities.add(activity);
	}

	public synchronized void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	public synchronized void finishAll() {
		for (Activity activity : new ArrayList<Activity>(activities)) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activities.clear();
	}

	/**
	 * The server answered -500: it can't serve the app now, so the user is told and every screen
	 * closes. Called from a task's background thread, so the work is posted to the main thread.
	 */
	public void onServerError(final Context context) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, "服务器维护中，请稍后再试", Toast.LENGTH_LONG).show();
				finishAll();
			}
		});
	}
}
