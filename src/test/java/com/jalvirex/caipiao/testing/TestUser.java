package com.jalvirex.caipiao.testing;

import android.content.Context;

import com.jalvirex.caipiao.commons.util.DesUtils;
import com.jalvirex.caipiao.core.UserSession;
import com.jalvirex.caipiao.entity.UserInfo;
import com.jalvirex.caipiao.request.AuthCodeRequest;
import com.jalvirex.caipiao.request.LoginRequest;
import com.jalvirex.caipiao.request.RegisterRequest;
import com.jalvirex.caipiao.response.LoginResponse;
import com.jalvirex.caipiao.response.TokenResponse;
import com.jalvirex.caipiao.task.AccessTokenTask;
import com.jalvirex.caipiao.task.LoginTask;
import com.jalvirex.caipiao.task.RegisterTask;
import com.jalvirex.caipiao.task.SendCodeTask;

/**
 * A user registered with the stand-in's SMS code and logged in through the app's own tasks, kept in
 * UserSession as LoginActivity keeps it (user info, session, access token).
 */
public final class TestUser {

	private TestUser() {
	}

	public static UserInfo login(StubBackend backend, Context context, String phone) throws Exception {
		AuthCodeRequest code = new AuthCodeRequest();
		code.phone = phone;
		new SendCodeTask(context).execute(code);
		StubBackend.idle();
		RegisterRequest register = new RegisterRequest();
		register.phone = phone;
		// Read only after the send-code result has been idled through; smsCode gives null when the
		// log has no code for this phone.
		register.code = backend.smsCode(phone);
		// The nick name takes the phone's last four characters, so "13900002222" gives "球迷2222"; a
		// phone shorter than four characters throws here.
		register.nick_name = "球迷" + phone.substring(phone.length() - 4);
		register.password = DesUtils.encrypt3DES("secret1");
		new RegisterTask(context).execute(register);
		StubBackend.idle();
		// One-element array so the anonymous task can hand the user out; it stays null unless
		// onSuccess ran during the idle below.
		final UserInfo[] user = new UserInfo[1];
		new LoginTask(context) {
			@Override
			protected void onSuccess(LoginResponse r) {
				user[0] = r.data.get(0);
			}
		}.execute(new LoginRequest(phone, DesUtils.encrypt3DES("secret1")));
		StubBackend.idle();
		UserSession.saveUserInfo(user[0]);
		UserSession.saveSession();
		new AccessTokenTask(context) {
			@Override
			protected void onSuccess(TokenResponse r) {
				UserSession.setToken(r.data.get(0).access_token);
			}
		}.execute(new LoginRequest[0]);
		StubBackend.idle();
		return user[0];
	}
}
