package com.jalvirex.caipiao.core;

/**
 * Values the app works out at start and the chat rooms' state flags.
 */
public class AppConfig {

	/** The "AppleWebKit/x.y" part of the system WebView's user agent (XSHApplication.onCreate). */
	public static String userAgent = "";

	/** Which room-list pages have loaded (ChatRoomActivity): the first tab, and every other tab. */
	public static boolean chatRoomFlagTab1 = false;
	public static boolean chatRoomFlagOthers = false;
}
