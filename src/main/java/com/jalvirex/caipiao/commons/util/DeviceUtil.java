/*
 * Reads screen, build, telephony and network details from system services reached through the
 * application instance, and derives a device identifier from them. The three screen getters share
 * one cached DisplayMetrics, filled by whichever of them runs first, so later calls return those
 * first values. getDeviceId builds on getImei and getMacAddress and returns an empty string if
 * anything inside it throws.
 */
package com.jalvirex.caipiao.commons.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.jalvirex.caipiao.core.XSHApplication;

public class DeviceUtil {

	/**
	 * Filled by the first screen getter that runs and never reloaded afterwards.
	 */
	private static DisplayMetrics displayMetrics;

	private static TelephonyManager telephonyManager = null;
	private static ConnectivityManager connectivityManager = null;

	/**
	 * 获取屏幕宽度
	 */
	public static int getScreenWidth() {
		if (displayMetrics == null) {
			displayMetrics = new DisplayMetrics();
			((WindowManager) XSHApplication.instance.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
					.getMetrics(displayMetrics);
		}
		return displayMetrics.widthPixels;
	}

	/**
	 * 获取屏幕高度
	 */
	public static int getScreenHeight() {
		if (displayMetrics == null) {
			displayMetrics = new DisplayMetrics();
			((WindowManager) XSHApplication.instance.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
					.getMetrics(displayMetrics);
		}
		return displayMetrics.heightPixels;
	}

	/**
	 * 获取屏幕密度
	 */
	public static float getDensity() {
		if (displayMetrics == null) {
			displayMetrics = new DisplayMetrics();
			((WindowManager) XSHApplication.instance.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
					.getMetrics(displayMetrics);
		}
		return displayMetrics.density;
	}

	/**
	 * 获取系统SDK版本
	 */
	public static String getSdkVersion() {
		return Build.VERSION.SDK_INT + "";
	}

	/**
	 * 获取手机型号
	 */
	public static String getModel() {
		return Build.MODEL;
	}

	/**
	 * 获取IMEI
	 */
	public static String getImei() {
		// The manager is looked up once and cached; if the service is unavailable the method
		// returns an empty string.
		if (telephonyManager == null) {
			telephonyManager = (TelephonyManager) XSHApplication.instance.getSystemService(Context.TELEPHONY_SERVICE);
		}
		if(null != telephonyManager){
			return telephonyManager.getDeviceId();
		}
		return "";
	}

	/**
	 * 获取Wifi物理地址
	 */
	public static String getMacAddress() {
		WifiManager wifi = (WifiManager) XSHApplication.instance.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifi.getConnectionInfo();
		return wifiInfo.getMacAddress();
	}

	/**
	 * 获取网络服务类型
	 */
	public static String getNetworkType() {
		ConnectivityManager manager = (ConnectivityManager) XSHApplication.instance.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info1 = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo info2 = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// Wi-Fi wins when both are connected; an empty string means neither Wi-Fi nor mobile is
		// connected.
		if (info1 != null && info1.getState() == NetworkInfo.State.CONNECTED) {
			// WIFI网络
			return "WIFI";
		} else if (info2 != null && info2.getState() == NetworkInfo.State.CONNECTED) {
			// 3G网络，GPRS
			return "3G/GPRS";
		}
		return "";
	}

	/**
	 * 获取设备唯一标识 <br>
	 * 先获取IMEI，如果为空则获取Mac地址；<br>
	 * 若使用IMEI和MAC地址的方式， 需要权限android.permission.READ_PHONE_STATE
	 */
	public static String getDeviceId() {
		String s = "";
		try {
			// getImei is called twice here. A null IMEI falls back to the MAC address alone; any
			// other value, including an empty one, is joined with the MAC address before encoding.
			if (getImei() == null) {
				s = CommonUtils.encodeString(getMacAddress());
			} else {
				s = CommonUtils.encodeString(getImei() + getMacAddress());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return s;
	}

}
