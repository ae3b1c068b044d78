/*
 * Drives the app under Robolectric through a login, one paid order and a cleared session, then
 * checks the me tab's account figures and that every entry on it starts the expected screen.
 * TestUser.login registers and logs in against StubBackend, Fixtures.order places an order on that
 * account, and UserSession.clearUserData drops the local session, so meTab logs in again before
 * the tab's values are read. The entries table drives a single loop that taps each view and reads
 * the next started intent. A third column, when present, selects which extra is checked.
 */
package com.jalvirex.caipiao.me;

import static com.jalvirex.caipiao.testing.AppDriver.meTab;
import static com.jalvirex.caipiao.testing.AppDriver.nextIntent;
import static com.jalvirex.caipiao.testing.AppDriver.tap;
import static com.jalvirex.caipiao.testing.AppDriver.text;
import static org.junit.Assert.assertEquals;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.jalvirex.caipiao.R;
import com.jalvirex.caipiao.core.UserSession;
import com.jalvirex.caipiao.testing.AppDriver;
import com.jalvirex.caipiao.testing.Fixtures;
import com.jalvirex.caipiao.testing.StubBackend;
import com.jalvirex.caipiao.testing.TestUser;
import com.jalvirex.caipiao.ui.BasicWebviewActivity;
import com.jalvirex.caipiao.ui.ChangePersonalInformationActivity;
import com.jalvirex.caipiao.ui.CollectLotteryActivity;
import com.jalvirex.caipiao.ui.GoPayActivity;
import com.jalvirex.caipiao.ui.MainFragmentActivity;
import com.jalvirex.caipiao.ui.MoreActivity;
import com.jalvirex.caipiao.ui.MyFragment;
import com.jalvirex.caipiao.ui.MyLotteryActivity;
import com.jalvirex.caipiao.ui.MyPresentActivity;
import com.jalvirex.caipiao.ui.TransactionActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job 3: the me tab shows the stand-in's balance, red packet, points and level, and each entry opens its screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp")
public class AccountTest {

	/**
	 * A JUnit rule field: JUnit builds a new test object for each test method, so each method gets
	 * its own StubBackend instance.
	 */
	@Rule
	public StubBackend backend = new StubBackend();

	@Test
	public void theMeTabShowsTheAccountAndEachEntryOpensItsScreen() throws Exception {
		MainFragmentActivity main = AppDriver.start();
		TestUser.login(backend, main, "13900005555"); // a new account gets a red packet of 10
		Fixtures.order(4, true); // paid from the red packet: 4 points
		UserSession.clearUserData();

		View me = meTab(main, "13900005555", MyFragment.class).getView();
		assertEquals("0.00", text(me, R.id.mylottery_userinfo_balance));
		// Worked number: the registration red packet of 10 minus the 4 paid from it by the order
		// gives 6.00. The balance stays 0.00 because nothing was recharged.
		assertEquals("6.00", text(me, R.id.mylottery_userinfo_red_packet_num));
		assertEquals("积分4", text(me, R.id.my_present_tv));
		assertEquals("Lv1", text(me, R.id.lvl));

		// Each row is {view id, expected activity} with an optional third value. An Integer is
		// compared with the intent's int extra flag; the four MyLotteryActivity rows expect 0 to
		// 3. A String is appended to the shop list address and compared with the loadurl extra.
		Object[][] entries = {{R.id.mylottery_userinfo_recharge_layout, GoPayActivity.class},
				{R.id.mylottery_userinfo__icon, ChangePersonalInformationActivity.class}, {R.id.name, ChangePersonalInformationActivity.class},
				{R.id.my_lottre, MyLotteryActivity.class, 0}, {R.id.my_win_order, MyLotteryActivity.class, 1},
				{R.id.my_wait, MyLotteryActivity.class, 2}, {R.id.my_will_pay, MyLotteryActivity.class, 3},
				{R.id.my_present, MyPresentActivity.class}, {R.id.my_records, TransactionActivity.class},
				{R.id.collect_order, CollectLotteryActivity.class}, {R.id.my_set, MoreActivity.class},
				{R.id.my_phone_shell, BasicWebviewActivity.class, "cat_id=4"}, {R.id.my_kits, BasicWebviewActivity.class, "cat_id=5"},
				{R.id.my_orter_gifts, BasicWebviewActivity.class, "cat_id=6"}};
		for (Object[] e : entries) {
			tap(me.findViewById((Integer) e[0]));
			Intent opened = nextIntent(main, (Class<?>) e[1]);
			// instanceof picks the check, so any non-Integer third value goes to the String
			// branch. Rows of length 2 check only the started class.
			if (e.length > 2 && e[2] instanceof Integer) {
				// The default of -1 makes a missing extra fail, since every expected flag is 0 or
				// greater.
				assertEquals(e[2], opened.getIntExtra("flag", -1));
			} else if (e.length > 2) {
				assertEquals("http://app.lottery-shop.example/shop/list?" + e[2], opened.getStringExtra("loadurl"));
			}
		}
		// Share starts no screen: it shows a toast and puts text on the clipboard, and both are
		// compared with string resources.
		tap(me.findViewById(R.id.share_friend));
		assertEquals(main.getString(R.string.share_friend_copy), AppDriver.toast());
		ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(main.getString(R.string.share_friend_copy_url), clipboard.getText().toString());
	}
}
