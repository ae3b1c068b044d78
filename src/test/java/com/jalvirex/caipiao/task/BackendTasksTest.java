package com.jalvirex.caipiao.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.jalvirex.caipiao.commons.util.DesUtils;
import com.jalvirex.caipiao.core.XSHApplication;
import com.jalvirex.caipiao.net.NetClient;
import com.jalvirex.caipiao.request.AuthCodeRequest;
import com.jalvirex.caipiao.request.LoginRequest;
import com.jalvirex.caipiao.request.RegisterRequest;
import com.jalvirex.caipiao.response.BasicResponse;
import com.jalvirex.caipiao.response.LoginResponse;
import com.jalvirex.caipiao.response.RegisterResponse;
import com.jalvirex.caipiao.response.ScheduleResponse;
import com.jalvirex.caipiao.testing.StubBackend;

import java.io.FileReader;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The app's own tasks against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BackendTasksTest {

	@Rule
	public StubBackend backend = new StubBackend();

	private Activity activity;
	private final Object[] result = new Object[1];

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private Object run(Runnable execute) {
		result[0] = null;
		execute.run();
		StubBackend.idle();
		return result[0];
	}

	@Test
	public void registerWithTheIssuedCodeThenLogInRightAndWrong() throws Exception {
		AuthCodeRequest codeRequest = new AuthCodeRequest();
		codeRequest.phone = "13900001111";
		BasicResponse sent = (BasicResponse) run(() -> new SendCodeTask(activity) {
			@Override
			protected void onSuccess(BasicResponse r) {
				result[0] = r;
			}
		}.execute(codeRequest));
		assertEquals(0, sent.code);

		RegisterRequest register = new RegisterRequest();
		register.phone = "13900001111";
		register.code = backend.smsCode("13900001111");
		register.nick_name = "球迷";
		register.password = DesUtils.encrypt3DES("secret1");
		RegisterResponse registered = (RegisterResponse) run(() -> new RegisterTask(activity) {
			@Override
			protected void onSuccess(RegisterResponse r) {
				result[0] = r;
			}
		}.execute(register));
		assertEquals(0, registered.code);

		LoginResponse login = (LoginResponse) run(() -> new LoginTask(activity) {
			@Override
			protected void onSuccess(LoginResponse r) {
				result[0] = r;
			}
		}.execute(new LoginRequest("13900001111", DesUtils.encrypt3DES("secret1"))));
		assertEquals(0, login.code);
		assertEquals("球迷", login.data.get(0).nick_name);

		Throwable wrong = (Throwable) run(() -> new LoginTask(activity) {
			@Override
			protected void onError(Throwable e) {
				result[0] = e;
			}
		}.execute(new LoginRequest("13900001111", DesUtils.encrypt3DES("secret2"))));
		assertTrue(wrong instanceof NetClient.ErrorCodeException);
		assertEquals(1, ((NetClient.ErrorCodeException) wrong).errorResp.code);
		assertNotNull(((NetClient.ErrorCodeException) wrong).errorResp.message);
	}

	@Test
	public void scheduleOfADateHasTheDataFilesMatchesOfThatPlayType() throws Exception {
		// matches: [id, league, day offset from today, time, home, away, flags: j jingcai, b beidan]
		JsonArray matches = JsonParser.parseReader(new FileReader("stubs/server/data/football.json"))
				.getAsJsonObject().getAsJsonArray("matches");
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		for (int type = 1; type <= 2; type++) {
			XSHApplication.scheduleType = type;
			int expected = 0;
			for (JsonElement m : matches) {
				JsonArray a = m.getAsJsonArray();
				if (a.get(2).getAsInt() == 0 && a.get(6).getAsString().contains(type == 1 ? "j" : "b")) {
					expected++;
				}
			}
			ScheduleResponse schedule = (ScheduleResponse) run(() -> new ScheduleTask(activity, false, today, 0) {
				@Override
				protected void onSuccess(ScheduleResponse r) {
					result[0] = r;
				}
			}.execute());
			assertTrue(expected > 0);
			assertEquals(expected, schedule.data.data.size());
			for (ScheduleResponse.MessageRes.Schedule s : schedule.data.data) {
				assertEquals(today, s.md);
			}
		}
	}
}
