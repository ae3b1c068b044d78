package com.jalvirex.caipiao.testing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jalvirex.stubserver.StubServer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * A test rule: the backend stand-in in this JVM on a free port, the app pointed at it through
 * caipiao.server, and the app's AsyncTasks run on the calling thread (their results still arrive
 * through the main looper: idle() delivers them).
 */
public class StubBackend extends ExternalResource {

	public StubServer server;
	private final ByteArrayOutputStream log = new ByteArrayOutputStream();
	private PrintStream stdout;

	@Override
	protected void before() throws Throwable {
		stdout = System.out;
		System.setOut(new PrintStream(new TeeStream(stdout, log), true, "UTF-8"));
		server = StubServer.start(0);
		System.setProperty("caipiao.server", "http://127.0.0.1:" + server.getPort());
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@Override
	protected void after() {
		server.stop();
		System.clearProperty("caipiao.server");
		System.setOut(stdout);
	}

	/** Runs what is waiting on the main looper: task results, posted UI work. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The last SMS code the stand-in logged for a phone. */
	public String smsCode(String phone) throws Exception {
		Matcher m = Pattern.compile("sms phone=" + phone + " code=(\\d+)").matcher(log.toString("UTF-8"));
		String code = null;
		while (m.find()) {
			code = m.group(1);
		}
		return code;
	}

	private static class TeeStream extends java.io.OutputStream {
		private final java.io.OutputStream a, b;

		TeeStream(java.io.OutputStream a, java.io.OutputStream b) {
			this.a = a;
			this.b = b;
		}

		@Override
		public void write(int c) throws java.io.IOException {
			a.write(c);
			synchronized (b) {
				b.write(c);
			}
		}

		@Override
		public void write(byte[] buf, int off, int len) throws java.io.IOException {
			a.write(buf, off, len);
			synchronized (b) {
				b.write(buf, off, len);
			}
		}
	}
}
