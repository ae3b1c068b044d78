/*
 * Walks the registration screen opened from the login screen. It tries an empty phone, a request
 * for the SMS code, the per-field clear buttons, a wrong code and a password with a symbol, then
 * completes a valid registration that logs the user in. The code is read from backend.smsCode
 * rather than written into the test, and the wrong code is derived from it. Each refusal is
 * checked by its toast and by the session staying logged out with the screen still open.
 */
package com.jalvirex.caipiao.me;

import static com.jalvirex.caipiao.testing.AppDriver.next;
import static com.jalvirex.caipiao.testing.AppDriver.returnResult;
import static com.jalvirex.caipiao.testing.AppDriver.tap;
import static com.jalvirex.caipiao.testing.AppDriver.toast;
import static com.jalvirex.caipiao.testing.AppDriver.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.jalvirex.caipiao.R;
import com.jalvirex.caipiao.core.UserSession;
import com.jalvirex.caipiao.testing.AppDriver;
import com.jalvirex.caipiao.testing.StubBackend;
import com.jalvirex.caipiao.ui.LoginActivity;
import com.jalvirex.caipiao.ui.MainFragmentActivity;
import com.jalvirex.caipiao.ui.RegisterActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job 1: register from the me tab's login screen with the SMS code the stand-in sent. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp")
public class RegisterTest {

	@Rule
	public StubBackend backend = new StubBackend();

	@Test
	public void registerWithTheSmsCodeAfterAnEmptyPhoneAndAWrongCode() throws Exception {
		MainFragmentActivity main = AppDriver.start();
		tap(main, R.id.account_layout);
		LoginActivity login = next(main, LoginActivity.class);
		tap(login, R.id.login_textview_register);
		RegisterActivity register = next(login, RegisterActivity.class);

		// With no phone typed, the button only shows the empty-phone error.
		tap(register, R.id.btn);
		assertEquals(register.getString(R.string.register_error_info_phonenum_null), toast());
		type(register, R.id.layout_register_first_phonenum, "13900004444");
		// Once a phone is typed, the same button requests the code and reveals the second step.
		tap(register, R.id.btn);
		assertEquals("验证码已发送", toast());
		assertEquals(View.VISIBLE, register.findViewById(R.id.layout_register_second).getVisibility());

		// each input shows and hides its own clear button, and only that
		type(register, R.id.layout_register_second_username, "球迷小王");
		register.findViewById(R.id.layout_register_second_username).requestFocus();
		assertEquals(View.VISIBLE, register.findViewById(R.id.layout_register_second_username_clear).getVisibility());
		assertEquals(View.GONE, register.findViewById(R.id.layout_register_first_phonenum_clear).getVisibility());
		type(register, R.id.layout_register_second_username, "");
		assertEquals(View.GONE, register.findViewById(R.id.layout_register_second_username_clear).getVisibility());
		assertEquals(View.VISIBLE, register.findViewById(R.id.rb_text).getVisibility());
		type(register, R.id.layout_register_second_username, "球迷小王");
		type(register, R.id.layout_register_second_password, "secret1");
		String code = backend.smsCode("13900004444");
		// Always a six-digit code other than the sent one: 000001 if the sent code is 000000,
		// otherwise 000000.
		type(register, R.id.et_sms, code.equals("000000") ? "000001" : "000000");
		tap(register, R.id.btn);
		assertEquals("验证码错误", toast());
		assertTrue(!UserSession.isLoggedIn() && !register.isFinishing());

		type(register, R.id.layout_register_second_password, "secret1!"); // a sign in it: refused before it is sent
		type(register, R.id.et_sms, code);
		tap(register, R.id.btn);
		// secret1! fails the rule the toast states because of its symbol. secret1, seven letters
		// and digits, passes next.
		assertEquals("密码为6-16位字母或数字", toast());
		assertTrue(!UserSession.isLoggedIn() && !register.isFinishing());
		type(register, R.id.layout_register_second_password, "secret1");
		tap(register, R.id.btn);
		// Registering finishes RegisterActivity with a result. Handing that result to the login
		// screen finishes it too, with the session logged in under the typed nickname.
		returnResult(login, register);
		assertTrue(login.isFinishing());
		assertTrue(UserSession.isLoggedIn());
		assertEquals("球迷小王", UserSession.getUserInfo().nick_name);
	}
}
