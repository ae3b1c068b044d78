package com.jalvirex.caipiao.me;

import static com.jalvirex.caipiao.testing.AppDriver.meTab;
import static com.jalvirex.caipiao.testing.AppDriver.next;
import static com.jalvirex.caipiao.testing.AppDriver.nextIntent;
import static com.jalvirex.caipiao.testing.AppDriver.tap;
import static com.jalvirex.caipiao.testing.AppDriver.text;
import static com.jalvirex.caipiao.testing.AppDriver.toast;
import static com.jalvirex.caipiao.testing.AppDriver.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
import com.jalvirex.caipiao.task.InvitedFriendsTask;
import com.jalvirex.caipiao.testing.AppDriver;
import com.jalvirex.caipiao.testing.Fixtures;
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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job 7: the settings screen's pages, update check, feedback, support toggle, Weibo bind and invitations. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp")
public class SettingsTest {

	@Rule
	public StubBackend backend = new StubBackend();

	private MainFragmentActivity main;
	private View me;
	private String phone;

	/** The settings screen from the me tab, the user logging in on the way. */
	private MoreActivity settings() throws Exception {
		UserSession.clearUserData(); // registered; the login is the screen's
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
		String[][] pages = {{"" + R.id.more_use_help, "使用帮助", "http://app.lottery.example/v1.0/help/home"},
				{"" + R.id.more_about_ours, "关于我们", "http://app.lottery.example/v1.0/about/info"},
				{"" + R.id.more_forget_password, "修改密码", "https://app.lottery.example/v1.0/user/modify_password"}};
		for (String[] page : pages) {
			tap(more, Integer.parseInt(page[0]));
			Intent browser = nextIntent(more, BasicWebviewActivity.class);
			assertEquals(page[1] + " " + page[2], browser.getStringExtra("titlecontent") + " " + browser.getStringExtra("loadurl"));
		}

		tap(more, R.id.more_check_newversion); // the stand-in publishes the app's own version
		for (int t = 0; t < 100 && !more.getString(R.string.newestversion).equals(toast()); t++) {
			Thread.sleep(50);
			StubBackend.idle();
		}
		assertEquals(more.getString(R.string.newestversion), toast());

		tap(more, R.id.more_feedback);
		FeedBackActivitiy feedback = next(more, FeedBackActivitiy.class);
		tap(feedback, R.id.title_right_layout);
		assertEquals(more.getString(R.string.saysth), toast());
		type(feedback, R.id.inputyourfeedback, "比分页面希望加上角球数据");
		tap(feedback, R.id.title_right_layout);
		assertEquals(more.getString(R.string.submitsuccess), toast());
		assertTrue(feedback.isFinishing());

		CompoundButton support = more.findViewById(R.id.support_button);
		boolean before = support.isChecked();
		tap(support);
		more.finish();
		tap(me.findViewById(R.id.my_set));
		more = next(main, MoreActivity.class);
		assertEquals(!before, ((CompoundButton) more.findViewById(R.id.support_button)).isChecked());
		tap(more, R.id.support_button); // as it was: the setting outlives the test in this JVM

		assertEquals(more.getString(R.string.more_weibo_bind), text(more.getWindow().getDecorView(), R.id.more_bindweibo_textview));
		tap(more, R.id.more_bindweibo);
		assertEquals(more.getString(R.string.weibosdk_toast_auth_canceled), toast());
	}

	@Test
	public void inviteFriendsListsTheBoundFriendsAndWhoInvited() throws Exception {
		phone = "13900009992";
		main = AppDriver.start();
		AppDriver.runService(ConfigurationService.class);
		for (int t = 0; t < 100 && !PrefStore.getBoolean("action_visiable", false); t++) {
			Thread.sleep(50);
			StubBackend.idle();
		}
		TestUser.login(backend, main, "13900009993");
		Fixtures.bindWeibo("wb-1001", "微博好友甲");
		Fixtures.invite("wb-1001", "wb-2002");
		TestUser.login(backend, main, phone);
		Fixtures.bindWeibo("wb-2002", "我的微博");
		MoreActivity more = settings();
		assertEquals(more.getString(R.string.more_weibo_nobind), text(more.getWindow().getDecorView(), R.id.more_bindweibo_textview));

		assertEquals(View.VISIBLE, more.findViewById(R.id.more_invite_friend).getVisibility()); // the stand-in lists the action
		tap(more, R.id.more_invite_friend);
		WeiboActionActivity invite = next(more, WeiboActionActivity.class);
		GridView friends = invite.findViewById(R.id.weibo_action_friend_gridview);
		assertEquals("微博好友甲", ((AttentionFriendInfo) friends.getAdapter().getItem(0)).auth_name);

		// who invited this Weibo account, as the settings screen asks after a bind
		WeiboInvitedFriendsResponse[] invited = new WeiboInvitedFriendsResponse[1];
		new InvitedFriendsTask(more, "?auth_id=wb-2002") {
			@Override
			protected void onSuccess(WeiboInvitedFriendsResponse r) {
				invited[0] = r;
			}
		}.execute();
		StubBackend.idle();
		Intent intent = new Intent(more, WeiboActionInvitedActivity.class).putExtra("auth_id", "wb-2002").putExtra("values", invited[0]);
		WeiboActionInvitedActivity inviters = Robolectric.buildActivity(WeiboActionInvitedActivity.class, intent).setup().get();
		GridView grid = inviters.findViewById(R.id.weibo_action_friend_gridview);
		assertEquals("微博好友甲", ((WeiboInvitedFriendsResponse.InvitedFriendInfo) grid.getAdapter().getItem(0)).auth_screen_name);
		grid.performItemClick(null, 0, 0);
		tap(inviters, R.id.weibo_action_title_layout_right);
		assertEquals("邀请已完成", toast());
		assertTrue(inviters.isFinishing());
	}
}
