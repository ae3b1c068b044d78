/*
 * Keeps the push service alive. A start without an action runs a TimerStartTask on a worker
 * thread, which schedules a watchdog every second that starts Pushservice when it is not running
 * and enabled is false. A "stop" action clears running, interrupts the worker, cancels the timer
 * and stops this service. The first start also registers a screen monitor; turning the screen off
 * marks the app as not running in the background, enables statistics and stops Pushservice without
 * restart.
 */
package com.jalvirex.caipiao.push;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.jalvirex.caipiao.core.XSHApplication;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class ServiceOne extends Service {
	
	/**
	 * Guards startWorker against starting twice and is checked by TimerStartTask before it
	 * schedules; stop and onDestroy clear it.
	 */
	public static boolean running = false;
	/**
	 * While true the watchdog does not start Pushservice; every start without an action resets it
	 * to false.
	 */
	public static boolean enabled = false;
	/** Set when the push connection failed or was lost, cleared once it is connected again. */
	public static boolean notifyOnLost = false;
	private com.jalvirex.caipiao.commons.util.ScreenStateMonitor screenMonitor;
	
	Thread workerThread;
	Timer timer;
	TimerTask timerTask;
	
	final void onScreenOn() {
		Log.e("ServiceOne", "Screen is on");
	}
	
	final void onScreenOff() {
		
		Log.e("ServiceOne", "Screen is off");
		XSHApplication.isBackgroundRunning = false; 
		XSHApplication.enableStatistics = true;
		
		Pushservice.stopPushServiceNoRestart(this);
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	/**
	 * Integer.MAX_VALUE asks for every running service. The loop returns true on the first one
	 * whose class name equals serviceName exactly, and false when none matches.
	 */
	public static boolean isServiceRunning(Context context, String serviceName) {
		ArrayList<ActivityManager.RunningServiceInfo> info = (ArrayList<ActivityManager.RunningServiceInfo>) ((ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE)).getRunningServices(Integer.MAX_VALUE);
		boolean isRunning = false;
		for (int i = 0; i < info.size(); i++) {
			String name = info.get(i).service.getClassName().toString();
			// Compares the fully qualified class name, e.g.
			// "com.jalvirex.caipiao.push.Pushservice".
			if (name.equals(serviceName)) {
				isRunning = true;
				break;
			}
		}
		return isRunning;
	}
	
	@Override
	public void onDestroy() {
		Log.e("ServiceOne", "ServiceOne onDestroy");
		running = false;
		if (workerThread != null) {
			workerThread.interrupt();
		}
		this.stopTimer();
		// screenMonitor is created in onStartCommand, so this expects the service to have been
		// started at least once.
		screenMonitor.unregister();
		super.onDestroy();
	}
	
	private void startWorker() {
		// A Thread object cannot be started twice, so the else branch runs the task again directly
		// on the calling thread. TimerStartTask reuses an existing timer and task, so this adds no
		// second schedule.
		if (running != true) {
			running = true;
			if (workerThread == null) {
				workerThread = new Thread(new TimerStartTask(this));
				workerThread.start();
			} else {
				workerThread.run();
			}
		}
	}
	
	/**
	 * Nulls both after cancelling, because a cancelled Timer cannot schedule again; the next
	 * TimerStartTask run then builds fresh ones.
	 */
	private void stopTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.e("ServiceOne", "ServiceOne onStartCommand：" + running);
		
		// A null intent, as delivered on a sticky restart, and an intent without action both start
		// the worker. Any action other than "stop" changes nothing here.
		if (intent == null) {
			enabled = false;
			this.startWorker();
		} else {
			if (intent.getAction() == null) {
				enabled = false;
				this.startWorker();
			} else {
				if ("stop".equals(intent.getAction())) {
					running = false;
					if (workerThread != null) {
						workerThread.interrupt();
					}
					this.stopTimer();
					this.stopSelf();
				}
			}
		}
		
		// Created and registered once per service instance, even when onStartCommand runs again.
		if (screenMonitor == null) {
			screenMonitor = new com.jalvirex.caipiao.commons.util.ScreenStateMonitor(this);
			screenMonitor.register(new ScreenStateForwarder(this));
		}
		
		// START_STICKY asks the system to recreate the service after it is killed, calling
		// onStartCommand again with a null intent.
		return START_STICKY;
	}
}
