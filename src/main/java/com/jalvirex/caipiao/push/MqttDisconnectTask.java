/*
 * Closes the owner's MQTT connection and resets the client and started state whether or not
 * disconnect succeeded. With stopService false it starts a new push connection; otherwise it stops
 * the service and optionally exits the app.
 */
package com.jalvirex.caipiao.push;

import com.jalvirex.caipiao.commons.util.CommonUtils;

import org.eclipse.paho.client.mqttv3.MqttException;

/**
 * 断开MQTT连接的任务
 *
 */
class MqttDisconnectTask implements Runnable {
	
	final Pushservice owner;
	
	private final boolean stopService; // 为true时断开后停止服务，否则重新连接
	
	private final boolean exitApp; // 为true时停止服务后调用exitApp
	
	MqttDisconnectTask(Pushservice owner, boolean stopService, boolean exitApp) {
		this.owner = owner;
		this.stopService = stopService;
		this.exitApp = exitApp;
	}
	
	@Override
	public void run() {
		
		try {
			// Requires a live client: a null mqttClient throws a NullPointerException here, which
			// the MqttException handler does not catch.
			owner.mqttClient.disconnect();
		} catch (MqttException e) {
			e.printStackTrace();
		}
		
		owner.mqttClient = null;
		owner.started = false;
		
		if (!stopService) {
			owner.startPushConnection();
		} else {
			try {
				owner.stopSelf();
				if (exitApp) {
					CommonUtils.exitApp(owner);
				}
			} catch (Exception e) {
			}
		}
	}
	
}
