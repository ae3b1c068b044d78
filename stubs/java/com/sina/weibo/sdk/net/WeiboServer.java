// Stand-in for the Weibo SDK's connection to Weibo (a service that is not here): sends the SDK's requests
// to the Weibo stand-in in stubs/server. A request goes where the app's HTTP client sends it
// (com.a.a.b_2.target: the caipiao.server setting when it is set, keeping the path and query), and it
// carries the cookies the app's client holds for that host (com.a.a.a_2: the app's session, by which the stand-in knows the app user). Fields go as
// multipart/form-data, a picture as the PNG part "pic". The request runs in an AsyncTask; the listener
// gets a 200 answer's body in onComplete, and Weibo's error (the "error" of an error answer) or a failed
// connection in onWeiboException, on the main thread.
package com.sina.weibo.sdk.net;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.sina.weibo.sdk.exception.WeiboException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.apache.http.cookie.Cookie;
import org.json.JSONException;
import org.json.JSONObject;

public class WeiboServer {

	public static void post(final String url, final Map<String, String> fields, final Bitmap picture, final RequestListener listener) {
		new AsyncTask<Void, Void, Object>() {
			@Override
			protected Object doInBackground(Void... none) {
				try {
					return send(url, fields, picture);
				} catch (WeiboException e) {
					return e;
				}
			}

			@Override
			protected void onPostExecute(Object answer) {
				if (answer instanceof String) {
					listener.onComplete((String) answer);
				} else {
					listener.onWeiboException((WeiboException) answer);
				}
			}
		}.execute();
	}

	private static String send(String url, Map<String, String> fields, Bitmap picture) {
		try {
			URL u = com.a.a.b_2.target(url);
			String boundary = "----weibo" + System.nanoTime();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			for (Map.Entry<String, String> f : fields.entrySet()) {
				body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + f.getKey() + "\"\r\n\r\n" + f.getValue() + "\r\n")
						.getBytes("UTF-8"));
			}
			if (picture != null) {
				body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"pic\"; filename=\"pic.png\"\r\n"
						+ "Content-Type: image/png\r\n\r\n").getBytes("UTF-8"));
				picture.compress(Bitmap.CompressFormat.PNG, 100, body);
				body.write("\r\n".getBytes("UTF-8"));
			}
			body.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
			StringBuilder cookies = new StringBuilder();
			for (Cookie c : com.a.a.a_2.a().b().getCookies()) {
				if (u.getHost().equalsIgnoreCase(c.getDomain())) {
					cookies.append(c.getName()).append('=').append(c.getValue()).append("; ");
				}
			}
			HttpURLConnection conn = (HttpURLConnection) u.openConnection();
			try {
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(30000);
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
				conn.setRequestProperty("Cookie", cookies.toString());
				conn.getOutputStream().write(body.toByteArray());
				int status = conn.getResponseCode();
				InputStream in = status == 200 ? conn.getInputStream() : conn.getErrorStream();
				ByteArrayOutputStream answer = new ByteArrayOutputStream();
				byte[] buf = new byte[8192];
				for (int n; in != null && (n = in.read(buf)) > 0;) {
					answer.write(buf, 0, n);
				}
				String text = answer.toString("UTF-8");
				if (status != 200) {
					String error = "HTTP " + status;
					try {
						error = new JSONObject(text).optString("error", error);
					} catch (JSONException e) {
						// not Weibo's error JSON: the status tells it
					}
					throw new WeiboException(error);
				}
				return text;
			} finally {
				conn.disconnect();
			}
		} catch (IOException e) {
			throw new WeiboException(e.toString());
		}
	}
}
