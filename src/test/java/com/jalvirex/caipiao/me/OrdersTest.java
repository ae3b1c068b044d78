/*
 * Exercises the me tab's order list, saved orders, points and transaction screens against orders
 * that Fixtures creates on a new account. start registers the phone, places one paid order of 4
 * and one unpaid order of 2, clears the session and opens the me tab. It leaves main, me, paid and
 * unpaid for the test to use. The helper tab taps one of the order screen's four tabs and turns
 * the rows of the shown ViewPager page into a string of order ids, so each assertion checks both
 * the ids and their order. The third test holds back queued async work to check a tab tapped
 * before the first list request is answered.
 */
package com.jalvirex.caipiao.me;

import static com.jalvirex.caipiao.testing.AppDriver.dialogButton;
import static com.jalvirex.caipiao.testing.AppDriver.dialogMessage;
import static com.jalvirex.caipiao.testing.AppDriver.meTab;
import static com.jalvirex.caipiao.testing.AppDriver.next;
import static com.jalvirex.caipiao.testing.AppDriver.returnResult;
import static com.jalvirex.caipiao.testing.AppDriver.rows;
import static com.jalvirex.caipiao.testing.AppDriver.tap;
import static com.jalvirex.caipiao.testing.AppDriver.type;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.jalvirex.caipiao.R;
import com.jalvirex.caipiao.core.UserSession;
import com.jalvirex.caipiao.response.CollectLotteryResponse.OrderInfo.CollectLottery;
import com.jalvirex.caipiao.response.MyLotteryResponse.OrderLotteryInfo;
import com.jalvirex.caipiao.response.MyPresentResponse.MyPresent;
import com.jalvirex.caipiao.response.TransacationResponse.Transacation;
import com.jalvirex.caipiao.testing.AppDriver;
import com.jalvirex.caipiao.testing.Fixtures;
import com.jalvirex.caipiao.testing.StubBackend;
import com.jalvirex.caipiao.testing.TestUser;
import com.jalvirex.caipiao.ui.CollectLotteryActivity;
import com.jalvirex.caipiao.ui.LoginActivity;
import com.jalvirex.caipiao.ui.MainFragmentActivity;
import com.jalvirex.caipiao.ui.MyFragment;
import com.jalvirex.caipiao.ui.MyLotteryActivity;
import com.jalvirex.caipiao.ui.MyPresentActivity;
import com.jalvirex.caipiao.ui.TransactionActivity;
import com.jalvirex.caipiao.wxapi.WXEntryActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Job 6: the user's orders, saved orders, transactions and points, as the stand-in holds them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp")
public class OrdersTest {

	@Rule
	public StubBackend backend = new StubBackend();

	/**
	 * These fields are filled by start, so each test calls it first. Each test passes a different
	 * phone.
	 */
	private MainFragmentActivity main;
	private View me;
	private String paid, unpaid;

	/**
	 * Orders are placed after TestUser.login. The session is then cleared, so meTab logs in
	 * through the screens before the tab is read.
	 */
	private void start(String phone) throws Exception {
		main = AppDriver.start();
		TestUser.login(backend, main, phone);
		paid = Fixtures.order(4, true);
		unpaid = Fixtures.order(2, false);
		UserSession.clearUserData();
		me = meTab(main, phone, MyFragment.class).getView();
	}

	@Test
	public void eachOrderTabListsItsOrdersAndAnUnpaidOneIsOpenedAndDeleted() throws Exception {
		start("13900008888");
		tap(me.findViewById(R.id.my_lottre));
		MyLotteryActivity orders = next(main, MyLotteryActivity.class);
		// The all tab lists the unpaid order before the paid one, the reverse of the order in
		// which start created them.
		assertEquals("[" + unpaid + ", " + paid + "]", tab(orders, R.id.lottery_order_status_all_select_view, "全部"));
		assertEquals("[]", tab(orders, R.id.lottery_order_status_wait_select_view, "已中奖")); // nothing drawn yet
		// The view ids and labels cross over: the wait view carries the second label and is empty,
		// while the win view carries the third label and holds the paid order.
		assertEquals("[" + paid + "]", tab(orders, R.id.lottery_order_status_win_select_view, "待开奖"));
		assertEquals("[" + unpaid + "]", tab(orders, R.id.lottery_order_status_nopay_select_view, "未付款"));

		// The last tab call left the unpaid page showing, so row 0 is the unpaid order. Its detail
		// screen is WXEntryActivity, which receives the order id as the orderId extra.
		AppDriver.tapRow(page(orders), R.id.mylottery_userinfo_order_list1, 0);
		WXEntryActivity detail = next(orders, WXEntryActivity.class);
		assertEquals(unpaid, detail.getIntent().getStringExtra("orderId"));
		tap(detail, R.id.detele);
		assertEquals("确定删除该订单吗？", dialogMessage());
		dialogButton(R.id.button1);
		// Once the detail screen's result is delivered to the order screen, the deleted order is
		// gone from both the unpaid and the all lists.
		returnResult(orders, detail);
		assertEquals("[]", tab(orders, R.id.lottery_order_status_nopay_select_view, "未付款"));
		assertEquals("[" + paid + "]", tab(orders, R.id.lottery_order_status_all_select_view, "全部"));
	}

	@Test
	public void savedOrdersTransactionsClearedAndPointsAreTheUsers() throws Exception {
		start("13900008889");
		// Saves the paid order for this account in the backend, before the session is cleared
		// again.
		Fixtures.collect(paid);
		UserSession.clearUserData(); // the session ended with the me tab on screen: the saved orders ask for a login
		tap(me.findViewById(R.id.collect_order));
		CollectLotteryActivity collect = next(main, CollectLotteryActivity.class);
		// With no session, the saved-orders screen starts LoginActivity itself. After the login's
		// result returns to it, the saved list is loaded for the logged-in user.
		LoginActivity login = next(collect, LoginActivity.class);
		type(login, R.id.login_edittext_phone, "13900008889");
		type(login, R.id.login_edittext_password, "secret1");
		tap(login, R.id.login_btn);
		returnResult(collect, login);
		List<String> saved = new ArrayList<>();
		for (Object row : rows(decor(collect), R.id.mylottery_userinfo_order_list1)) {
			saved.add(((CollectLottery) row).order.id);
		}
		assertEquals("[" + paid + "]", saved.toString());

		tap(me.findViewById(R.id.my_present));
		MyPresent points = (MyPresent) rows(decor(next(main, MyPresentActivity.class)), R.id.mylottery_userinfo_order_list1).get(0);
		// Worked number: the paid order of 4 earns +4 points, shown in the first row as its
		// description and increment.
		assertEquals("购彩送积分 +4", points.description + " " + points.increment);

		tap(me.findViewById(R.id.my_records));
		TransactionActivity records = next(main, TransactionActivity.class);
		List<String> lines = new ArrayList<>();
		for (Object row : rows(decor(records), R.id.mylottery_userinfo_order_list1)) {
			lines.add(((Transacation) row).type + " " + ((Transacation) row).change);
		}
		// The purchase row of -4.00 comes before the earlier registration red packet of 10.00. The
		// unpaid order of 2 adds no row.
		assertEquals("[购彩 -4.00, 注册红包 10.00]", lines.toString());
		// The title's right button asks before clearing. Here button2 is the answer that clears,
		// after which the list has no rows.
		tap(records, R.id.title_right_layout);
		dialogButton(R.id.button2);
		assertEquals(0, rows(decor(records), R.id.mylottery_userinfo_order_list1).size());
	}

	@Test
	public void unpaidTabTappedBeforeTheFirstListArrivesListsOnlyUnpaidOrders() throws Exception {
		start("13900008890");
		// Runnables that paused AsyncTasks queue are collected instead of run, so the all list's
		// request stays unanswered until it is released below.
		List<Runnable> inFlight = new ArrayList<>();
		ShadowPausedAsyncTask.overrideExecutor(inFlight::add); // the "all" list's request is answered after the tap
		tap(me.findViewById(R.id.my_lottre));
		MyLotteryActivity orders = next(main, MyLotteryActivity.class);
		// From here tasks run at once again, so the unpaid tab's request finishes before the held
		// all request is released. The assertion then checks that the late all answer does not put
		// the paid order on the unpaid page.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		tap(orders, R.id.lottery_order_status_nopay_select_view);
		inFlight.forEach(Runnable::run);
		assertEquals("[" + unpaid + "]", tab(orders, R.id.lottery_order_status_nopay_select_view, "未付款"));
	}

	/** Taps a tab of the order screen and lists the order ids its page shows. */
	private static String tab(MyLotteryActivity orders, int tab, String label) {
		// Each call first checks the tab's label, so the caller states which list the id shows.
		assertEquals(label, AppDriver.text(decor(orders), tab));
		tap(orders, tab);
		// wait(1) sits between the tap and the reading of rows so the tab's list can arrive first.
		AppDriver.wait(1);
		List<String> ids = new ArrayList<>();
		for (Object row : rows(page(orders), R.id.mylottery_userinfo_order_list1)) {
			// Rows are OrderLotteryInfo items. Only order_id is kept, in list order, and
			// List.toString gives the [a, b] form the assertions compare against.
			ids.add(((OrderLotteryInfo) row).order_id);
		}
		return ids.toString();
	}

	private static View page(MyLotteryActivity orders) {
		// Rows are read from the ViewPager's shown page, because the tab pages use the same list
		// id.
		return AppDriver.shownPage((ViewPager) orders.findViewById(R.id.vPager));
	}

	private static View decor(Activity screen) {
		// Lists outside the pager are looked up from the window's decor view.
		return screen.getWindow().getDecorView();
	}
}
