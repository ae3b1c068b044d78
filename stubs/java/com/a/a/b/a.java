// Stand-in for the request-parameter class of the obfuscated HTTP client library the app was built
// with (not served): a map of parameters written as a URL-encoded UTF-8 query or form body.
package com.a.a.b;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class a {

	private final Map<String, String> params = new LinkedHashMap<String, String>();

	public a(Map<String, String> source) {
		if (source != null) {
			params.putAll(source);
		}
	}

	/** The parameters as key=value pairs joined by '&', each part URL-encoded in UTF-8. */
	public String c() {
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=');
				sb.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}
}
