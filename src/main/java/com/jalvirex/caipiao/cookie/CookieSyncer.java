/*
 * Copies cookies saved in the "HttpClient_cookies" preferences into the WebView cookie store.
 * loadCookies reads entries keyed "0", "1" and so on until the first missing key. parseCookie
 * turns each semicolon-separated entry into a cookie. syncCookies then clears all WebView cookies,
 * writes each one as "name=value; domain=...", and flushes the store through CookieSyncManager.
 */
package com.jalvirex.caipiao.cookie;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.util.ArrayList;
import java.util.Date;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;

import com.jalvirex.caipiao.commons.log.Logger;

public class CookieSyncer {
	
	/**
	 * 给webview同步httpclient的cookie
	 */
	public static void syncCookies(Context context, String url){
		Logger.log("setCookie");
		SharedPreferences settings = context.getSharedPreferences("HttpClient_cookies", Context.MODE_PRIVATE);
		ArrayList<Cookie> cookies = loadCookies(settings);
		// createInstance must run before the CookieSyncManager.getInstance() call at the end,
		// which throws otherwise.
		CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		
		// Cleared first so the WebView ends up holding only the stored set.
		cookieManager.removeAllCookie();
		for(Cookie cookie : cookies){
			StringBuilder sb = new StringBuilder();
			sb.append(cookie.getName()).append("=").append(cookie.getValue());
			sb.append("; domain=").append(cookie.getDomain());
			String value = sb.toString();
			
			Logger.log(cookie.getName() + "; domain=" + cookie.getDomain());
			// Every cookie is set under the same host string. Its own domain travels only as the
			// domain attribute inside the value.
			cookieManager.setCookie(".lottery.example", value);
		}
		CookieSyncManager.getInstance().sync();
	}
	
	private static ArrayList<Cookie> loadCookies(SharedPreferences settings) {
		ArrayList<Cookie> cookies = new ArrayList<Cookie>();
		// Keys must be contiguous: a gap ends the read, and any entries after it are ignored.
		for(int i = 0; i < Integer.MAX_VALUE; i++){
			String name = String.valueOf(i);
			String string = settings.getString(name, null);
			if(string == null){
				break;
			}
			cookies.add(parseCookie(string));
		}
		return cookies;
	}
	
	private static Cookie parseCookie(String string){
		// The expected form is name;value;domain;path, with an optional fifth field giving the
		// expiry in milliseconds. The -1 limit keeps trailing empty fields, so "sid;abc;.host;"
		// still yields an empty path at index 3. Fewer than four fields throws
		// ArrayIndexOutOfBoundsException.
		String[] array = string.split(";", -1);
		BasicClientCookie cookie = new BasicClientCookie(array[0], array[1]);
		cookie.setDomain(array[2]);
		cookie.setPath(array[3]);
		if(array.length == 5){
			cookie.setExpiryDate(new Date(Long.valueOf(array[4])));
		}
		return cookie;
	}
}
