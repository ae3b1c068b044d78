/*
 * Timer task that starts Pushservice, passing false, each time it fires while ServiceOne.enabled
 * is false and the system lists no running service with Pushservice's class name.
 */
package com.jalvirex.caipiao.push;

import android.util.Log;

import java.util.TimerTask;

class PushserviceWatchdogTask extends TimerTask {
	
	final TimerStartTask starter;
	
	PushserviceWatchdogTask(TimerStartTask starter) {
		this.starter = starter;
	}
	
	@Override
	public void run() {
		if (ServiceOne.enabled == false
				&& !ServiceOne.isServiceRunning(starter.service, "com.jalvirex.caipiao.push.Pushservice")) {
			Pushservice.startPushService(starter.service, false);
			Log.e("ServiceOne", "Start Pushservice");
		}
	}
}
