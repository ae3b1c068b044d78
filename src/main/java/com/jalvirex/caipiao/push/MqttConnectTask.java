/*
 * Connects the owner's MQTT client with its stored options on the thread that runs it. Only after
 * connect returns does it install the owner as message callback, mark the service started and, for
 * a logged-in user, sync new-message flags. An MqttException stops the service and drops the
 * client.
 */
package com.jalvirex.caipiao.push;

import android.util.Log;

import com.jalvirex.caipiao.core.UserPrefs;

import org.eclipse.paho.client.mqttv3.MqttException;

/**
 * MQTT连接任务
 *
 */
class MqttConnectTask implements Runnable {
	
	final Pushservice owner;
	
	MqttConnectTask(Pushservice owner) {
		this.owner = owner;
	}
	
	@Override
	public void run() {
		try {
			Log.e("Pushservice", "connect");
			owner.mqttClient.connect(owner.connectOptions);
			Log.e("Pushservice", "connectOver");
			owner.mqttClient.setCallback(owner);
			owner.started = true;
			Log.e("Pushservice", "成功连接推送服务器并启动心跳包闹钟");
			
			if (UserPrefs.isLoggedIn()) {
				owner.syncNewMessageFlags();
			}
		} catch (MqttException e) {
			e.printStackTrace();
			Log.e("Pushservice", "连接异常2");
			owner.stopSelf();
			owner.mqttClient = null;
		}
	}
	
}
