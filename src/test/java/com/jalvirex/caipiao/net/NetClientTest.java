/*
 * Runs the data layer's tasks against a local HTTP server. The server logs each request into
 * requests as a line of method, URI, Cookie header and body, and replies with the test's answer
 * plus an optional Set-Cookie. The tests then check the parsed response or error, the cookie
 * stored and sent back, and the zctcode signature on a login POST. AsyncTask work runs inline, so
 * idling the main looper is enough to deliver the callbacks.
 */
package com.jalvirex.caipiao.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.webkit.CookieManager;

import com.jalvirex.caipiao.commons.util.DesUtils;
import com.jalvirex.caipiao.cookie.CookieSyncer;
import com.jalvirex.caipiao.core.UserSession;
import com.jalvirex.caipiao.request.LoginRequest;
import com.jalvirex.caipiao.response.LoginResponse;
import com.jalvirex.caipiao.task.LoginTask;
import com.jalvirex.caipiao.task.UserInfoTask;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The data layer's tasks through NetClient against a small HTTP server started here. */
@RunWith(RobolectricTestRunner.class)
public class NetClientTest {

	private HttpServer server;
	/**
	 * One line per request, in arrival order; index 0 is the first task's request.
	 */
	private final List<String> requests = new ArrayList<String>();
	/**
	 * Body of every reply; it must be set before any task runs, because the handler calls getBytes
	 * on it.
	 */
	private String answer;
	private String setCookie;
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system choose a free port, which is read back when building the server
		// property.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			InputStream in = exchange.getRequestBody();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// Copies the request body in 4096-byte chunks until read returns no more bytes.
			for (int n; (n = in.read(buf)) > 0;) {
				body.write(buf, 0, n);
			}
			requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " cookie="
					+ exchange.getRequestHeaders().getFirst("Cookie") + " body=" + body.toString("UTF-8"));
			if (setCookie != null) {
				exchange.getResponseHeaders().add("Set-Cookie", setCookie);
			}
			byte[] out = answer.getBytes("UTF-8");
			exchange.sendResponseHeaders(200, out.length);
			OutputStream os = exchange.getResponseBody();
			os.write(out);
			os.close();
		});
		server.start();
		// Sends the tasks' requests to this server for the length of the test; tearDown clears it
		// again.
		System.setProperty("caipiao.server", "http://127.0.0.1:" + server.getAddress().getPort());
		// Runs AsyncTask background work on the calling thread, leaving only the main-thread
		// callbacks to deliver.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		server.stop(0);
		System.clearProperty("caipiao.server");
	}

	@Test
	public void goodAnswerParsesIntoItsResponseAndItsCookieComesBack() {
		answer = "{\"code\":0,\"message\":\"\",\"data\":[{\"uid\":\"7\",\"nick_name\":\"张三\",\"level\":2}]}";
		setCookie = "PHPSESSID=abc123; Path=/";
		final LoginResponse[] got = new LoginResponse[1];
		new UserInfoTask(activity, false) {
			@Override
			protected void onSuccess(LoginResponse response) {
				got[0] = response;
			}
		}.execute();
		// Delivers onSuccess; until this runs, got[0] is still null.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("张三", got[0].data.get(0).nick_name);
		assertEquals(2, got[0].data.get(0).level);

		// stored where CookieSyncer reads it
		assertEquals("PHPSESSID;abc123;127.0.0.1;/", activity.getSharedPreferences("HttpClient_cookies",
				Context.MODE_PRIVATE).getString("0", null));
		CookieSyncer.syncCookies(activity, "http://app.lottery.example/");
		assertTrue(CookieManager.getInstance().getCookie(".lottery.example").contains("PHPSESSID=abc123"));

		// and sent back on the next request
		setCookie = null;
		new UserInfoTask(activity, false).execute();
		shadowOf(Looper.getMainLooper()).idle();
		// requests.get(1) is the second request; it also serves as the failure message.
		assertTrue(requests.get(1), requests.get(1).contains("cookie=PHPSESSID=abc123"));
	}

	@Test
	public void codeOneEndsInErrorCodeExceptionAndPostIsSigned() throws Exception {
		answer = "{\"code\":1,\"message\":\"密码错误\"}";
		final Throwable[] got = new Throwable[1];
		new LoginTask(activity) {
			@Override
			protected void onError(Throwable error) {
				got[0] = error;
			}
		}.execute(new LoginRequest("13800000000", "pw"));
		shadowOf(Looper.getMainLooper()).idle();
		// A reply with code 1 ends the task in onError, and the server's message is kept on the
		// exception's errorResp.
		assertTrue(got[0] instanceof NetClient.ErrorCodeException);
		assertEquals("密码错误", ((NetClient.ErrorCodeException) got[0]).errorResp.message);

		String request = requests.get(0);
		// Login is a POST whose signature travels in the zctcode query parameter, while the fields
		// go in the form body in either order.
		assertTrue(request, request.startsWith("POST /v1.0/user/login?zctcode="));
		assertTrue(request, request.contains("body=account=13800000000&password=pw")
				|| request.contains("body=password=pw&account=13800000000"));
		// Cuts from just after "zctcode=" (8 characters) to the space that ends the URI; starting
		// the search at index 6 skips the space after POST.
		String zctcode = request.substring(request.indexOf("zctcode=") + 8, request.indexOf(' ', 6));
		// The signed string lists account, key, password and session_id in alphabetical order,
		// joined by &; its MD5 hex must equal the URL-decoded parameter.
		String signed = "account=13800000000&key=" + DesUtils.getKeyString() + "&password=pw&session_id="
				+ UserSession.getPhpSessionId();
		assertEquals(DesUtils.md5Hex(signed), URLDecoder.decode(zctcode, "UTF-8"));
	}
}
