// Stand-in for the synchronous HTTP client of the obfuscated library the app was built with (not
// served), on HttpURLConnection, with the members NetClient calls. Every answer body comes back as a
// String; a failure (no connection, an HTTP error status) throws IOException.
// The one setting that points the app at this machine: the system property caipiao.server (for example
// http://127.0.0.1:8088). When it is set, every request goes to its scheme, host and port, keeping the
// path and query of the URL the app named. Non-ASCII characters in a URL (a nickname the app puts in a query
// as typed) go out percent-encoded in UTF-8.
package com.a.a;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;

public class b_2 {

	private final Map<String, String> headers = new LinkedHashMap<String, String>();
	private CookieStore cookieStore;

	/** Adds a request header. */
	public void a(String name, String value) {
		headers.put(name, value);
	}

	/** The cookie store that requests read and answers write. */
	public void a(CookieStore store) {
		this.cookieStore = store;
	}

	/** GET; returns the body. */
	public Object a(String url) throws IOException {
		return send("GET", url, null, null);
	}

	/** POST of a URL-encoded form; returns the body. */
	public Object b(String url, com.a.a.b.a params) throws IOException {
		return send("POST", url, params.c().getBytes("UTF-8"), "application/x-www-form-urlencoded; charset=UTF-8");
	}

	/** POST of an entity (a multipart body); returns the body. */
	public Object a(String url, Header[] extraHeaders, HttpEntity entity, String contentType) throws IOException {
		if (extraHeaders != null) {
			for (Header h : extraHeaders) {
				headers.put(h.getName(), h.getValue());
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		entity.writeTo(out);
		if (contentType == null && entity.getContentType() != null) {
			contentType = entity.getContentType().getValue();
		}
		return send("POST", url, out.toByteArray(), contentType);
	}

	public static String c(String url, com.a.a.b.a params) {
		return url + "?" + params.c();
	}

	public static URL target(String url) throws IOException {
		URL u = new URL(ascii(url));
		String server = System.getProperty("caipiao.server");
		if (server == null || server.length() == 0) {
			return u;
		}
		URL s = new URL(server);
		return new URL(s.getProtocol(), s.getHost(), s.getPort(), u.getFile());
	}

	/** The URL with each non-ASCII character written as its UTF-8 bytes, percent-encoded, as the client sent one. */
	private static String ascii(String url) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (byte b : url.getBytes("UTF-8")) {
			if (b < 0) {
				sb.append(String.format("%%%02X", b & 0xff));
			} else {
				sb.append((char) b);
			}
		}
		return sb.toString();
	}

	private String send(String method, String url, byte[] body, String contentType) throws IOException {
		URL u = target(url);
		HttpURLConnection conn = (HttpURLConnection) u.openConnection();
		try {
			conn.setRequestMethod(method);
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			for (Map.Entry<String, String> h : headers.entrySet()) {
				conn.setRequestProperty(h.getKey(), h.getValue());
			}
			String cookies = cookieHeader(u);
			if (cookies.length() > 0) {
				conn.setRequestProperty("Cookie", cookies);
			}
			if (body != null) {
				conn.setDoOutput(true);
				if (contentType != null) {
					conn.setRequestProperty("Content-Type", contentType);
				}
				OutputStream os = conn.getOutputStream();
				os.write(body);
				os.close();
			}
			int status = conn.getResponseCode();
			for (Map.Entry<String, List<String>> h : conn.getHeaderFields().entrySet()) {
				if ("Set-Cookie".equalsIgnoreCase(h.getKey())) {
					storeCookies(u, h.getValue());
				}
			}
			if (status >= 400) {
				throw new IOException("HTTP " + status + " from " + u);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream result = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				result.write(buf, 0, n);
			}
			in.close();
			return result.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}

	private String cookieHeader(URL u) {
		StringBuilder sb = new StringBuilder();
		if (cookieStore == null) {
			return "";
		}
		Date now = new Date();
		for (Cookie c : cookieStore.getCookies()) {
			if (!c.isExpired(now) && domainMatches(c.getDomain(), u.getHost())
					&& u.getPath().startsWith(c.getPath() == null ? "/" : c.getPath())) {
				if (sb.length() > 0) {
					sb.append("; ");
				}
				sb.append(c.getName()).append('=').append(c.getValue());
			}
		}
		return sb.toString();
	}

	private static boolean domainMatches(String domain, String host) {
		String d = domain.startsWith(".") ? domain.substring(1) : domain;
		return host.equalsIgnoreCase(d) || host.toLowerCase().endsWith("." + d.toLowerCase());
	}

	private void storeCookies(URL u, List<String> setCookies) {
		if (cookieStore == null || setCookies == null) {
			return;
		}
		for (String header : setCookies) {
			for (HttpCookie hc : HttpCookie.parse(header)) {
				BasicClientCookie c = new BasicClientCookie(hc.getName(), hc.getValue());
				c.setDomain(hc.getDomain() != null ? hc.getDomain() : u.getHost());
				c.setPath(hc.getPath() != null ? hc.getPath() : "/");
				if (hc.getMaxAge() >= 0) {
					c.setExpiryDate(new Date(System.currentTimeMillis() + hc.getMaxAge() * 1000));
				}
				cookieStore.addCookie(c);
			}
		}
	}
}
