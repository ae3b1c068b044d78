/*
 * Runs a room's money features end to end under Robolectric against the test backend: a member's
 * order shared into a union room, and a red envelope paid from the balance and grabbed. Each test
 * starts a new user with Rooms.start, joins a room, and does what a user would do by tapping. It
 * then waits with until on the room's newest row before checking other screens. A second user is
 * swapped in with TestUser.login on the same main activity, so screens built after that point run
 * under the new session. The push client is stopped after every test.
 */
package com.jalvirex.caipiao.rooms;

import static com.jalvirex.caipiao.rooms.ChatTest.last;
import static com.jalvirex.caipiao.rooms.Rooms.until;
import static com.jalvirex.caipiao.testing.AppDriver.next;
import static com.jalvirex.caipiao.testing.AppDriver.tap;
import static com.jalvirex.caipiao.testing.AppDriver.text;
import static com.jalvirex.caipiao.testing.AppDriver.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvirex.caipiao.R;
import com.jalvirex.caipiao.commons.dialog.EnvelopeGrabDialog;
import com.jalvirex.caipiao.testing.AppDriver;
import com.jalvirex.caipiao.testing.Fixtures;
import com.jalvirex.caipiao.testing.StubBackend;
import com.jalvirex.caipiao.testing.TestUser;
import com.jalvirex.caipiao.ui.EnvelopeActivity;
import com.jalvirex.caipiao.ui.EnvelopeResultActivity;
import com.jalvirex.caipiao.ui.MainFragmentActivity;
import com.jalvirex.caipiao.ui.MemberShareOrderNewActivity;
import com.jalvirex.caipiao.ui.MyLotteryActivity;
import com.jalvirex.caipiao.ui.RoomActivity;
import com.jalvirex.caipiao.wxapi.WXEntryActivity;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** A room's money: members' shared orders and red envelopes. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp")
public class OrdersAndEnvelopesTest {

	@Rule
	public StubBackend backend = new StubBackend();

	/**
	 * JUnit runs this after each test, whether it passed or failed, so a test never leaves its
	 * push client running into the next.
	 */
	@After
	public void leave() throws Exception {
		AppDriver.stopPush();
	}

	@Test
	public void anOrderSharedInTheRoomIsInTheMembersOrdersAndOpensItsPageWithTheRewardOption() throws Exception {
		MainFragmentActivity main = Rooms.start(backend, "13900008001");
		// The returned order id is what the order page opened from the members' list is later
		// checked to carry.
		String order = Fixtures.order(2, true);
		RoomActivity room = Rooms.join(main, "竞彩联盟");
		tap(room, R.id.shai); // share one of my orders: my orders, the order's page, 立即晒单
		MyLotteryActivity mine = next(room, MyLotteryActivity.class);
		// Opens the first row on the pager's current page, which is the order this user is about
		// to share.
		AppDriver.tapRow(AppDriver.shownPage((ViewPager) mine.findViewById(R.id.vPager)), R.id.mylottery_userinfo_order_list1, 0);
		WXEntryActivity share = next(mine, WXEntryActivity.class);
		tap(share, R.id.webview_bottom_pay_textview);
		// Waits until the newest row has status 2 and has not failed, so the share is in the room
		// before the members' orders are read.
		until(() -> last(room).status == 2 && !last(room).failed);

		tap(room, R.id.title_right_image_lr1); // 成员: the members' shared orders
		MemberShareOrderNewActivity shared = next(room, MemberShareOrderNewActivity.class);
		// Exactly one row: the order this test just shared.
		assertEquals(1, AppDriver.rows(shared.getWindow().getDecorView(), R.id.mylottery_userinfo_order_list1).size());
		assertEquals(View.GONE, orderPage(shared, order).findViewById(R.id.webview_bottom_pay_textview).getVisibility()); // no tip for oneself
		// The order page is built again under this second login, since orderPage makes a new
		// screen on each call. That is why the same row can show the reward option here but not
		// above.
		TestUser.login(backend, main, "13900008002"); // another member opens it: the reward (打赏) option
		View reward = orderPage(shared, order).findViewById(R.id.webview_bottom_pay_textview);
		// Joining the label and isShown into one string lets a single assertion report both values
		// if either is wrong.
		assertEquals("打赏 true", ((TextView) reward).getText() + " " + reward.isShown());
	}

	/** Taps the shared order's row: its order page, from the room. */
	private static WXEntryActivity orderPage(Activity shared, String order) {
		// Instead of following the activity start, this reads the started intent and checks its
		// extras. It then builds WXEntryActivity from that intent with setup(), taking it through
		// its lifecycle. Idling the backend afterwards answers the page's requests before the
		// screen is returned.
		AppDriver.tapRow(shared.getWindow().getDecorView(), R.id.mylottery_userinfo_order_list1, 0);
		Intent page = AppDriver.nextIntent(shared, WXEntryActivity.class);
		assertEquals(order + " Room", page.getStringExtra("orderId") + " " + page.getStringExtra("from"));
		WXEntryActivity screen = Robolectric.buildActivity(WXEntryActivity.class, page).setup().get();
		StubBackend.idle();
		return screen;
	}

	@Test
	public void anEnvelopeFromTheBalanceIsGrabbedOnceByAnotherUserAndItsResultListsWhoGotWhat() throws Exception {
		MainFragmentActivity main = Rooms.start(backend, "13900009001"); // 10 yuan red packet on registering
		RoomActivity room = Rooms.join(main, "竞彩联盟");
		tap(room, R.id.send_sms);
		tap(room, R.id.envelope);
		EnvelopeActivity create = next(room, EnvelopeActivity.class);
		type(create, R.id.number, "1");
		// A total of 0 over one envelope falls below the 0.01 minimum for each envelope. The error
		// shows and the create screen stays open.
		type(create, R.id.total_amount, "0");
		tap(create, R.id.envelope);
		assertEquals("单个红包金额不可低于0.01元", text(create.getWindow().getDecorView(), R.id.error)); // nothing sent
		type(create, R.id.number, "2");
		// 50 over two envelopes is more than the balance the user received on registering, so the
		// send is refused.
		type(create, R.id.total_amount, "50");
		tap(create, R.id.envelope);
		assertEquals("余额不足，请先充值", text(create.getWindow().getDecorView(), R.id.error)); // more than the balance: nothing sent
		// 1 yuan over two envelopes fits the balance, so the screen finishes and the envelope
		// message is sent.
		type(create, R.id.total_amount, "1");
		type(create, R.id.title, "开门红");
		tap(create, R.id.envelope);
		assertTrue(create.isFinishing());
		until(() -> last(room).status == 6 && !last(room).failed);

		TestUser.login(backend, main, "13900009002"); // another user, in the same room
		// Refreshes the room list for the new user before joining, as a fresh login would.
		main.sendBroadcast(new Intent("com.jalvirex.caipiao.ROOMLISTBROADCAST").putExtra("isRefresh", true)); // as LoginActivity does
		RoomActivity theirs = Rooms.join(main, "竞彩联盟");
		View envelope = ChatTest.row(theirs, 0).findViewById(R.id.chatfrom_type6);
		assertEquals("开门红", text(envelope, R.id.chatfrom_envelope_content1));
		tap(envelope);
		tap(envelope); // tapped twice: two grab dialogs
		// Picks the grab dialogs out of every dialog shown, in the order they were shown. The
		// first grab is made to succeed, and the second tests the refusal.
		List<Dialog> dialogs = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof EnvelopeGrabDialog).collect(Collectors.toList());
		Dialog first = dialogs.get(0), second = dialogs.get(1);
		tap(first.findViewById(R.id.grab));
		EnvelopeResultActivity result = next(theirs, EnvelopeResultActivity.class);
		tap(second.findViewById(R.id.grab)); // the second grab is refused
		// The refusal text is looked up from the second dialog's root view, because the
		// description sits outside the grab button's branch.
		assertEquals("你已经抢过这个红包了", text(second.findViewById(R.id.bg).getRootView(), R.id.description));

		String won = text(result.getWindow().getDecorView(), R.id.won);
		// With 1 yuan split between two envelopes, one grab gets less than 1 yuan, shown with two
		// decimals, for example 0.37元.
		assertTrue(won, won.matches("0\\.\\d\\d元"));
		ListView splits = result.findViewById(R.id.envelope_listview);
		// Position 1 is the first grab, because position 0 is the header row.
		View row = splits.getAdapter().getView(1, null, splits);
		assertEquals("球迷9002 " + won, text(row, R.id.nick_name) + " " + text(row, R.id.money));
		assertEquals(2, splits.getAdapter().getCount()); // the header and the one grab
	}
}
