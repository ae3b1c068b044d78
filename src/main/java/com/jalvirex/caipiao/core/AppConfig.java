package com.jalvirex.caipiao.core;

/**
 * Values the app works out at start.
 */
public class AppConfig {

	/** The "AppleWebKit/x.y" part of the system WebView's user agent (XSHApplication.onCreate). */
	public static String userAgent = "";
}
