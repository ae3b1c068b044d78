package com.jalvirex.caipiao.square;

import static com.jalvirex.caipiao.testing.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.PopupWindow;

import com.jalvirex.caipiao.R;
import com.jalvirex.caipiao.core.UserSession;
import com.jalvirex.caipiao.testing.Fixtures;
import com.jalvirex.caipiao.testing.StubBackend;
import com.jalvirex.caipiao.testing.TestUser;
import com.jalvirex.caipiao.ui.GoPayActivity;
import com.jalvirex.caipiao.ui.MainFragmentActivity;
import com.jalvirex.caipiao.ui.MyFragment;
import com.jalvirex.caipiao.ui.MyLotteryActivity;
import com.jalvirex.caipiao.wxapi.WXEntryActivity;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The in-app browser's order page from my orders: its buttons come from the stand-in and reach it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp")
public class OrderPageTest {

	@Rule
	public StubBackend backend = new StubBackend();

	/** My orders, from the me tab, with the list loaded. */
	static MyLotteryActivity myOrders(MainFragmentActivity main, String phone) throws Exception {
		tap(meTab(main, phone, MyFragment.class).getView().findViewById(R.id.my_lottre));
		return loaded(next(main, MyLotteryActivity.class));
	}

	/** The order list once it shows the stand-in's orders (it loads on the app's own executor). */
	static MyLotteryActivity loaded(MyLotteryActivity orders) throws InterruptedException {
		for (int i = 0; rows(shownPage(orders.findViewById(R.id.vPager)), R.id.mylottery_userinfo_order_list1).isEmpty(); i++) {
			assertTrue("no orders listed", i < 100);
			Thread.sleep(50);
			StubBackend.idle();
		}
		return orders;
	}

	/** Taps an order in the list (0 = the newest): its page. */
	static WXEntryActivity openRow(MyLotteryActivity orders, int row) {
		tapRow(shownPage(orders.findViewById(R.id.vPager)), R.id.mylottery_userinfo_order_list1, row);
		return next(orders, WXEntryActivity.class);
	}

	@Test
	public void myOrderPageShowsTheStandInsButtonsAndEachReachesIt() throws Exception {
		MainFragmentActivity main = start();
		TestUser.login(backend, main, "13900006666"); // a red packet of 10 to pay from
		String older = Fixtures.order(4, false), newer = Fixtures.order(4, false);
		UserSession.clearUserData();
		MyLotteryActivity orders = myOrders(main, "13900006666");

		WXEntryActivity page = openRow(orders, 0); // the newest order first
		assertEquals("http://app.lottery.example/v1.0/order/detail?order_id=" + newer,
				shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
		CheckBox collect = page.findViewById(R.id.collect);
		assertEquals("立即支付", text(page.findViewById(R.id.webview_bottom_pay), R.id.webview_bottom_pay_textview));
		assertTrue(collect.isShown() && !collect.isChecked() && page.findViewById(R.id.detele).isShown());
		assertTrue(page.findViewById(R.id.share).isShown() && !page.findViewById(R.id.webview_bottom_documentary_textview).isShown());

		check(collect);
		assertEquals(Collections.singleton(newer), SquareFixtures.collected());
		check(collect);
		assertEquals(Collections.emptySet(), SquareFixtures.collected());

		tap(page, R.id.webview_bottom_pay_textview); // repay from the balance
		assertEquals("下单成功", toast());
		assertTrue(page.isFinishing() && shadowOf(page).getResultIntent().getBooleanExtra("isrefersh", false));
		assertEquals("1", SquareFixtures.orders().get(newer));

		returnResult(orders, page); // the list reloads
		page = openRow(loaded(orders), 1);
		assertTrue(shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl().endsWith("=" + older));
		tap(page, R.id.detele);
		dialogButton(R.id.button1);
		assertTrue(page.isFinishing() && shadowOf(page).getResultIntent().getBooleanExtra("isrefersh", false));
		assertEquals(Collections.singleton(newer), SquareFixtures.orders().keySet());
	}

	@Test
	public void thePagesScriptCallsReachTheirHandlers() throws Exception {
		MainFragmentActivity main = start();
		TestUser.login(backend, main, "13900006667");
		String id = Fixtures.order(4, false);
		UserSession.clearUserData();
		WXEntryActivity page = openRow(myOrders(main, "13900006667"), 0);

		script(page, "shareOrder", "我的订单", "一起来看"); // fetches the order's share address, opens the share sheet
		PopupWindow sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(sheet.isShowing());
		tap(sheet.getContentView().findViewById(R.id.share_layout_copy));
		ClipboardManager clipboard = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("http://127.0.0.1:" + backend.server.getPort() + "/v1.0/order/detail?order_id=" + id, clipboard.getText().toString());

		page.findViewById(R.id.share).setVisibility(View.GONE);
		script(page, "refresh"); // redraws the bottom bar
		assertTrue(page.findViewById(R.id.share).isShown());

		script(page, "payOrder", id); // checks the balance, then pays
		assertEquals("下单成功", toast());
		assertEquals("1", SquareFixtures.orders().get(id));
	}

	@Test
	public void payingMoreThanTheBalanceOffersToRechargeWhatIsMissing() throws Exception {
		MainFragmentActivity main = start();
		TestUser.login(backend, main, "13900006668"); // 10 on the balance
		String id = Fixtures.order(30, false);
		UserSession.clearUserData();
		WXEntryActivity page = openRow(myOrders(main, "13900006668"), 0);
		tap(page, R.id.webview_bottom_pay_textview); // the pay button: repay answers 601
		assertEquals("余额不足，还需充值20.00元", dialogMessage());
		dialogButton(R.id.button2);
		Intent recharge = nextIntent(page, GoPayActivity.class);
		assertEquals(20f, recharge.getFloatExtra("money", 0), 0.001);
		assertEquals(id, recharge.getStringExtra("order_id"));

		script(page, "payOrder", id); // the script: the balance check answers 601
		assertEquals("余额不足，还需充值20.00元", dialogMessage());
		assertEquals("0", SquareFixtures.orders().get(id));
	}

	/** Calls a method of the object the page's script sees as js2java_android, on a thread of its own as a web view does. */
	static void script(WXEntryActivity page, String method, String... args) throws Exception {
		Object bridge = shadowOf((WebView) page.findViewById(R.id.webview)).getJavascriptInterface("js2java_android");
		Class<?>[] types = new Class<?>[args.length];
		Arrays.fill(types, String.class);
		Method m = bridge.getClass().getMethod(method, types);
		assertTrue(m.isAnnotationPresent(JavascriptInterface.class));
		m.setAccessible(true);
		Thread js = new Thread(() -> {
			try {
				m.invoke(bridge, (Object[]) args);
			} catch (ReflectiveOperationException e) {
				throw new AssertionError(e);
			}
		});
		js.start();
		js.join();
		StubBackend.idle();
	}

	/** Taps a check box (it has no click listener of its own: its change listener acts). */
	static void check(CheckBox box) {
		box.performClick();
		StubBackend.idle();
	}
}
