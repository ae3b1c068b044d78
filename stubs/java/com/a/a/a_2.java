// Stand-in for the cookie-store holder of the obfuscated HTTP client library the app was built with
// (not served). The one store keeps its cookies in the preferences "HttpClient_cookies", keys "0", "1", ...
// with no gap, each "name;value;domain;path[;expiryMillis]": the form cookie.CookieSyncer reads and
// UserPrefs.clearUserData clears, so the preferences are the store's only state.
package com.a.a;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalvirex.caipiao.core.XSHApplication;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;

public class a_2 {

	private static final a_2 INSTANCE = new a_2();

	private final PrefsCookieStore store = new PrefsCookieStore();

	public static a_2 a() {
		return INSTANCE;
	}

	/** The shared cookie store. */
	public CookieStore b() {
		return store;
	}

	static class PrefsCookieStore implements CookieStore {

		private SharedPreferences prefs() {
			return XSHApplication.instance.getSharedPreferences("HttpClient_cookies", Context.MODE_PRIVATE);
		}

		public synchronized void addCookie(Cookie cookie) {
			List<Cookie> cookies = getCookies();
			for (Iterator<Cookie> it = cookies.iterator(); it.hasNext();) {
				Cookie c = it.next();
				if (c.getName().equals(cookie.getName()) && same(c.getDomain(), cookie.getDomain())
						&& same(c.getPath(), cookie.getPath())) {
					it.remove();
				}
			}
			if (!cookie.isExpired(new Date())) {
				cookies.add(cookie);
			}
			save(cookies);
		}

		public synchronized List<Cookie> getCookies() {
			List<Cookie> cookies = new ArrayList<Cookie>();
			SharedPreferences prefs = prefs();
			for (int i = 0;; i++) {
				String s = prefs.getString(String.valueOf(i), null);
				if (s == null) {
					break;
				}
				String[] f = s.split(";", -1);
				BasicClientCookie c = new BasicClientCookie(f[0], f[1]);
				c.setDomain(f[2]);
				c.setPath(f[3]);
				if (f.length == 5) {
					c.setExpiryDate(new Date(Long.parseLong(f[4])));
				}
				cookies.add(c);
			}
			return cookies;
		}

		public synchronized boolean clearExpired(Date date) {
			List<Cookie> cookies = getCookies();
			boolean removed = false;
			for (Iterator<Cookie> it = cookies.iterator(); it.hasNext();) {
				if (it.next().isExpired(date)) {
					it.remove();
					removed = true;
				}
			}
			if (removed) {
				save(cookies);
			}
			return removed;
		}

		public synchronized void clear() {
			prefs().edit().clear().commit();
		}

		private void save(List<Cookie> cookies) {
			SharedPreferences.Editor editor = prefs().edit().clear();
			for (int i = 0; i < cookies.size(); i++) {
				Cookie c = cookies.get(i);
				String s = c.getName() + ";" + c.getValue() + ";" + c.getDomain() + ";" + c.getPath();
				if (c.getExpiryDate() != null) {
					s += ";" + c.getExpiryDate().getTime();
				}
				editor.putString(String.valueOf(i), s);
			}
			editor.commit();
		}

		private static boolean same(String a, String b) {
			return a == null ? b == null : a.equals(b);
		}
	}
}
