/*
 * Creates the service's Timer if needed and schedules one watchdog on it, firing at once and then
 * every 1000 ms, only while ServiceOne.running is set. An existing timer or task is kept, so
 * repeat runs add no second schedule.
 */
package com.jalvirex.caipiao.push;

import java.util.Timer;

class TimerStartTask implements Runnable {
	
	final ServiceOne service;
	
	TimerStartTask(ServiceOne service) {
		this.service = service;
	}
	
	@Override
	public void run() {
		if (ServiceOne.running) {
			if (service.timer == null) {
				service.timer = new Timer();
			}
			if (service.timerTask == null) {
				service.timerTask = new PushserviceWatchdogTask(this);
				service.timer.schedule(service.timerTask, 0, 1000);
			}
		}
	}
}
