/*
 * Reacts to connectivity broadcasts by checking whether any network known to ConnectivityManager
 * is in the CONNECTED state. If one is, it asks Pushservice to reconnect; a lost connection is
 * only logged.
 */
package com.jalvirex.caipiao.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

/**
 * PushserviceReceiver
 * 
 * 用于监听系统网络连接变化的类
 */
public class PushserviceReceiver extends BroadcastReceiver {
	
	/**
	 * 判断当前是否网络连接
	 * 
	 * @param context
	 *            上下文对象
	 * @return 是否连接的boolean值
	 */
	public static boolean isNetworkConnected(Context context) {
		boolean result = false;
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null array counts as no connection. The loop stops at the first CONNECTED entry, so
		// one connected network among several disconnected ones gives true.
		NetworkInfo[] networkInfo = manager.getAllNetworkInfo();
		if (networkInfo == null) {
			return result;
		} else {
			for (int i = 0; i < networkInfo.length; i++) {
				if (networkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
					result = true;
					break;
				}
			}
		}
		return result;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		if (isNetworkConnected(context) == false) {
			Log.e("PushserviceReceiver", "网络连接发生了变化--网络断开");
		} else {
			Log.e("PushserviceReceiver", "网络连接发生了变化--网络连接");
			Pushservice.reconnectPushService(context);
		}
	}
	
}
