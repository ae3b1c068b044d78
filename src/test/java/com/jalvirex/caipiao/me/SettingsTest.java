/*
 * Covers the settings screen reached from the me tab: its three web pages, the update check,
 * feedback, the support toggle, and Weibo binding with the invitation flow between two accounts.
 * settings clears the session and goes through meTab before opening MoreActivity, so main and
 * phone are set first, and me is kept for reopening the screen. The second test runs
 * ConfigurationService until the action_visiable preference is true. Only then does it log in and
 * later check that the invite entry is visible. Waits on async work poll up to 100 times, 50 ms
 * apart, with StubBackend.idle between tries.
 */
package com.jalvirex.caipiao.me;

import static com.jalvirex.caipiao.testing.AppDriver.back;
import static com.jalvirex.caipiao.testing.AppDriver.dialogButton;
import static com.jalvirex.caipiao.testing.AppDriver.dialogMessage;
import static com.jalvirex.caipiao.testing.AppDriver.meTab;
import static com.jalvirex.caipiao.testing.AppDriver.next;
import static com.jalvirex.caipiao.testing.AppDriver.nextIntent;
import static com.jalvirex.caipiao.testing.AppDriver.tap;
import static com.jalvirex.caipiao.testing.AppDriver.text;
import static com.jalvirex.caipiao.testing.AppDriver.toast;
import static com.jalvirex.caipiao.testing.AppDriver.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.GridView;

import com.jalvirex.caipiao.R;
import com.jalvirex.caipiao.commons.util.PrefStore;
import com.jalvirex.caipiao.core.UserSession;
import com.jalvirex.caipiao.module.ConfigurationService;
import com.jalvirex.caipiao.response.WeiboActionFriendResponse.AttentionFriendInfo;
import com.jalvirex.caipiao.response.WeiboInvitedFriendsResponse;
import com.jalvirex.caipiao.testing.AppDriver;
import com.jalvirex.caipiao.testing.StubBackend;
import com.jalvirex.caipiao.testing.TestUser;
import com.jalvirex.caipiao.ui.BasicWebviewActivity;
import com.jalvirex.caipiao.ui.FeedBackActivitiy;
import com.jalvirex.caipiao.ui.MainFragmentActivity;
import com.jalvirex.caipiao.ui.MoreActivity;
import com.jalvirex.caipiao.ui.MyFragment;
import com.jalvirex.caipiao.weiboactioin.WeiboActionActivity;
import com.jalvirex.caipiao.weiboactioin.WeiboActionInvitedActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job 7: the settings screen's pages, update check, feedback, support toggle, Weibo bind and invitations. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp")
public class SettingsTest {

	@Rule
	public StubBackend backend = new StubBackend();

	/**
	 * Shared between a test and settings(): main is started and phone assigned before settings()
	 * is called, and settings() stores me.
	 */
	private MainFragmentActivity main;
	private View me;
	private String phone;

	/** The settings screen from the me tab, the user logging in on the way. */
	private MoreActivity settings() throws Exception {
		UserSession.clearUserData(); // registered; the login is the screen's
		// meTab logs in as phone, so the settings screen is opened by that user.
		me = meTab(main, phone, MyFragment.class).getView();
		tap(me.findViewById(R.id.my_set));
		return next(main, MoreActivity.class);
	}

	@Test
	public void pagesUpdateFeedbackSupportAndTheCancelledWeiboBind() throws Exception {
		phone = "13900009991";
		main = AppDriver.start();
		TestUser.login(backend, main, phone);
		MoreActivity more = settings();
		// Rows are {view id as text, expected title, expected loadurl}. The id is kept as a String
		// so one String[][] holds all three, and it is parsed back with parseInt.
		String[][] pages = {{"" + R.id.more_use_help, "使用帮助", "http://app.lottery.example/v1.0/help/home"},
				{"" + R.id.more_about_ours, "关于我们", "http://app.lottery.example/v1.0/about/info"},
				{"" + R.id.more_forget_password, "修改密码", "https://app.lottery.example/v1.0/user/modify_password"}};
		for (String[] page : pages) {
			tap(more, Integer.parseInt(page[0]));
			Intent browser = nextIntent(more, BasicWebviewActivity.class);
			assertEquals(page[1] + " " + page[2], browser.getStringExtra("titlecontent") + " " + browser.getStringExtra("loadurl"));
		}

		tap(more, R.id.more_check_newversion); // the stand-in publishes the app's own version
		// Waits for the up-to-date toast, with at most 100 tries.
		for (int t = 0; t < 100 && !more.getString(R.string.newestversion).equals(toast()); t++) {
			Thread.sleep(50);
			StubBackend.idle();
		}
		assertEquals(more.getString(R.string.newestversion), toast());

		tap(more, R.id.more_feedback);
		FeedBackActivitiy feedback = next(more, FeedBackActivitiy.class);
		// Submitting with no text shows a prompt and keeps the screen open. After text is typed,
		// the same button submits, shows the success toast and finishes the screen.
		tap(feedback, R.id.title_right_layout);
		assertEquals(more.getString(R.string.saysth), toast());
		type(feedback, R.id.inputyourfeedback, "比分页面希望加上角球数据");
		tap(feedback, R.id.title_right_layout);
		assertEquals(more.getString(R.string.submitsuccess), toast());
		assertTrue(feedback.isFinishing());

		CompoundButton support = more.findViewById(R.id.support_button);
		// The starting state is read, not assumed. The check is only that a reopened screen shows
		// the opposite state.
		boolean before = support.isChecked();
		tap(support);
		// A new MoreActivity is opened, so the checked state comes from a newly built screen and
		// not from the tapped view.
		more.finish();
		tap(me.findViewById(R.id.my_set));
		more = next(main, MoreActivity.class);
		assertEquals(!before, ((CompoundButton) more.findViewById(R.id.support_button)).isChecked());
		tap(more, R.id.support_button); // as it was: the setting outlives the test in this JVM

		assertEquals(more.getString(R.string.more_weibo_bind), text(more.getWindow().getDecorView(), R.id.more_bindweibo_textview));
		tap(more, R.id.more_bindweibo);
		dialogButton(android.R.id.button2); // Weibo's authorization page: 取消
		assertEquals(more.getString(R.string.weibosdk_toast_auth_canceled), toast());
	}

	/** Binds Weibo from settings: Weibo's authorization page, approved. */
	private void bindWeibo(MoreActivity more) {
		// Used for both first binds and rebinds. What follows the approval, a toast or the inviter
		// screen, is checked by the caller.
		tap(more, R.id.more_bindweibo);
		dialogButton(android.R.id.button1); // 授权
	}

	@Test
	public void bindInviteTwoWeiboFriendsAndTheInvitedFriendNamesTheInviter() throws Exception {
		main = AppDriver.start();
		// Runs ConfigurationService, then polls until it stores action_visiable as true, all
		// before any login.
		AppDriver.runService(ConfigurationService.class);
		for (int t = 0; t < 100 && !PrefStore.getBoolean("action_visiable", false); t++) {
			Thread.sleep(50);
			StubBackend.idle();
		}
		phone = "13900009992";
		TestUser.login(backend, main, phone);
		MoreActivity more = settings();
		bindWeibo(more); // this user's Weibo account: the first of weibo.json, 北岸老球迷
		assertEquals("绑定成功", toast());
		// After a successful bind the row shows the more_weibo_nobind string. An unbound account
		// shows more_weibo_bind.
		assertEquals(more.getString(R.string.more_weibo_nobind), text(more.getWindow().getDecorView(), R.id.more_bindweibo_textview));

		assertEquals(View.VISIBLE, more.findViewById(R.id.more_invite_friend).getVisibility()); // the stand-in lists the action
		tap(more, R.id.more_invite_friend);
		WeiboActionActivity invite = next(more, WeiboActionActivity.class);
		GridView friends = invite.findViewById(R.id.weibo_action_friend_gridview);
		assertEquals(4, friends.getAdapter().getCount()); // its Weibo friends, none on the app yet
		assertEquals("红港城小七", ((AttentionFriendInfo) friends.getAdapter().getItem(0)).auth_name);
		// Rows 0 and 1 are selected, and the bottom counter shows 2 formatted into
		// weibo_action_select_num.
		friends.performItemClick(null, 0, 0);
		friends.performItemClick(null, 1, 1);
		assertEquals(invite.getString(R.string.weibo_action_select_num, 2), text(invite.getWindow().getDecorView(), R.id.weibo_action_bottom_layout_center));
		// The right title button sends the invitations. The left one then closes the screen.
		tap(invite, R.id.weibo_action_title_layout_right);
		assertEquals("邀请已发送", dialogMessage());
		tap(invite, R.id.weibo_action_title_layout_left);
		back(more);

		// the phone passes to the invited friend: Weibo unbound, logged out
		tap(more, R.id.more_bindweibo);
		// Tapping a bound row and confirming unbinds it, so the text returns to more_weibo_bind.
		dialogButton(R.id.button1);
		assertEquals(more.getString(R.string.more_weibo_bind), text(more.getWindow().getDecorView(), R.id.more_bindweibo_textview));
		tap(more, R.id.lottery_more_logout);
		dialogButton(R.id.button1);
		assertTrue(more.isFinishing());
		phone = "13900009993";
		TestUser.login(backend, main, phone);
		more = settings();
		bindWeibo(more); // the next free account, 红港城小七, whom the first user invited
		// Binding this account opens the inviter screen. Its first item is the first user's Weibo
		// name, the one chosen below.
		WeiboActionInvitedActivity inviters = next(more, WeiboActionInvitedActivity.class);
		GridView grid = inviters.findViewById(R.id.weibo_action_friend_gridview);
		assertEquals("北岸老球迷", ((WeiboInvitedFriendsResponse.InvitedFriendInfo) grid.getAdapter().getItem(0)).auth_screen_name);
		grid.performItemClick(null, 0, 0);
		// Confirming the chosen inviter shows the completion toast and finishes the screen.
		tap(inviters, R.id.weibo_action_title_layout_right);
		assertEquals("邀请已完成", toast());
		assertTrue(inviters.isFinishing());
		back(more);
		tap(more, R.id.more_bindweibo); // unbound and bound again: the inviter is named, so no one is asked for
		dialogButton(R.id.button1);
		bindWeibo(more);
		assertEquals("绑定成功", toast());
		// No activity is started after the rebind, so the inviter screen does not open again.
		assertNull(shadowOf(more).getNextStartedActivity());
	}
}
