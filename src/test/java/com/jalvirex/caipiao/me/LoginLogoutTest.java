/*
 * Checks the login screen's handling of a wrong and then a right password, what a login does to
 * the session token and the push service, and logout from the settings screen. The account is
 * registered through TestUser.login and the session is cleared at once, so every later login goes
 * through LoginActivity as a user would. The queue of started services is drained between the two
 * attempts, so the first service intent read afterwards is the one the successful login caused.
 */
package com.jalvirex.caipiao.me;

import static com.jalvirex.caipiao.testing.AppDriver.dialogButton;
import static com.jalvirex.caipiao.testing.AppDriver.dialogMessage;
import static com.jalvirex.caipiao.testing.AppDriver.meTab;
import static com.jalvirex.caipiao.testing.AppDriver.next;
import static com.jalvirex.caipiao.testing.AppDriver.tap;
import static com.jalvirex.caipiao.testing.AppDriver.text;
import static com.jalvirex.caipiao.testing.AppDriver.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.jalvirex.caipiao.R;
import com.jalvirex.caipiao.core.UserSession;
import com.jalvirex.caipiao.entity.UserInfo;
import com.jalvirex.caipiao.push.Pushservice;
import com.jalvirex.caipiao.testing.AppDriver;
import com.jalvirex.caipiao.testing.StubBackend;
import com.jalvirex.caipiao.testing.TestUser;
import com.jalvirex.caipiao.ui.LoginActivity;
import com.jalvirex.caipiao.ui.MainFragmentActivity;
import com.jalvirex.caipiao.ui.MoreActivity;
import com.jalvirex.caipiao.ui.MyFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Job 2: log in on the me tab (a wrong password first), then log out in the settings. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp")
public class LoginLogoutTest {

	@Rule
	public StubBackend backend = new StubBackend();

	@Test
	public void wrongPasswordIsRefusedLoginKeepsTheTokenLogoutAsksAgain() throws Exception {
		MainFragmentActivity main = AppDriver.start();
		UserInfo user = TestUser.login(backend, main, "13900003333");
		UserSession.clearUserData(); // registered; the logins are the screens'

		tap(main, R.id.account_layout);
		LoginActivity login = next(main, LoginActivity.class);
		type(login, R.id.login_edittext_phone, "13900003333");
		type(login, R.id.login_edittext_password, "secret2");
		tap(login, R.id.login_btn);
		// The refused login shows a dialog and leaves UserSession logged out. Its button is
		// pressed before the password is typed again.
		assertEquals("账号或密码错误", dialogMessage());
		assertFalse(UserSession.isLoggedIn());
		dialogButton(R.id.button1); // the prompt's one button

		// The empty body is intended: each call removes one started-service intent from
		// Robolectric's queue. The loop therefore empties the queue, and the later
		// getNextStartedService sees only what the successful login started.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) {
			// what the start asked of the services so far: only the login's requests are looked at
		}
		type(login, R.id.login_edittext_password, "secret1");
		tap(login, R.id.login_btn);
		// A successful login finishes LoginActivity. back then returns to the main activity so its
		// me tab can be read.
		assertTrue(login.isFinishing());
		AppDriver.back(main);
		MyFragment me = meTab(main, "13900003333", MyFragment.class); // the tab the login switched to
		assertEquals(user.nick_name, text(me.getView(), R.id.name));
		// The token is checked by shape only, 32 lowercase hex characters, not by value.
		assertTrue(UserSession.getToken().matches("[0-9a-f]{32}"));
		Intent push = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(Pushservice.class.getName(), push.getComponent().getClassName());
		// The action doubles as the assertion message, so a failing run shows which action was
		// sent.
		assertTrue(push.getAction(), push.getAction().endsWith(".STOP")); // stops and restarts with the new login

		tap(me.getView().findViewById(R.id.my_set));
		MoreActivity more = next(main, MoreActivity.class);
		tap(more, R.id.lottery_more_logout);
		// button1 confirms the logout prompt. After it, the session is gone, the settings screen
		// finishes and the main activity is back on tab 0.
		dialogButton(R.id.button1);
		assertEquals("已退出登录", AppDriver.toast());
		assertFalse(UserSession.isLoggedIn());
		assertTrue(more.isFinishing());
		assertEquals(0, main.currentTab);
		// Tapping the account area again opens LoginActivity, which confirms the logout ended the
		// session.
		tap(main, R.id.account_layout);
		next(main, LoginActivity.class);
	}
}
