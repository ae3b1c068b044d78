/*
 * Relays the outcome of an MQTT action to the static listener held by Pushservice, together with
 * its current room id. Success calls onMessage and failure calls onError; while no listener is
 * set, both outcomes are only logged.
 */
package com.jalvirex.caipiao.push;

import android.util.Log;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;

/**
 * MQTT操作的回调监听器
 *
 */
class MqttActionCallback implements IMqttActionListener {
	
	final Pushservice owner;
	
	MqttActionCallback(Pushservice owner) {
		this.owner = owner;
	}
	
	@Override
	public void onFailure(IMqttToken token, Throwable exception) {
		Log.e("Pushservice", "onFailure 内容    " + Pushservice.callback);
		if (Pushservice.callback != null) {
			Pushservice.callback.onError(Pushservice.roomId);
		}
	}
	
	@Override
	public void onSuccess(IMqttToken token) {
		
		Log.e("Pushservice", "onSuccess内容    " + Pushservice.callback);
		if (Pushservice.callback != null) {
			Pushservice.callback.onMessage(Pushservice.roomId);
		}
	}
}
