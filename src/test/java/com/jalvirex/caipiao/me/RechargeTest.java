/*
 * Opens recharge from the me tab with no order, checks the gateway list the backend offers and the
 * minimum amount, then clicks all five gateways in turn, each ending without payment. Gateways are
 * clicked by list position, 0 to 4, matching the names asserted, so a change in the backend's
 * order changes which branch each click reaches. Async steps are driven by StubBackend.idle. The
 * Alipay answer comes from another thread and is polled up to 100 times.
 */
package com.jalvirex.caipiao.me;

import static com.jalvirex.caipiao.testing.AppDriver.dialogMessage;
import static com.jalvirex.caipiao.testing.AppDriver.meTab;
import static com.jalvirex.caipiao.testing.AppDriver.next;
import static com.jalvirex.caipiao.testing.AppDriver.returnResult;
import static com.jalvirex.caipiao.testing.AppDriver.tap;
import static com.jalvirex.caipiao.testing.AppDriver.text;
import static com.jalvirex.caipiao.testing.AppDriver.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.jalvirex.caipiao.R;
import com.jalvirex.caipiao.core.UserSession;
import com.jalvirex.caipiao.response.GatewayResponse;
import com.jalvirex.caipiao.testing.AppDriver;
import com.jalvirex.caipiao.testing.StubBackend;
import com.jalvirex.caipiao.testing.TestUser;
import com.jalvirex.caipiao.ui.GoPayActivity;
import com.jalvirex.caipiao.ui.MainFragmentActivity;
import com.jalvirex.caipiao.ui.MyFragment;
import com.jalvirex.caipiao.wxapi.WXPayEntryActivity;
import com.unionpay.uppay.PayActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Job 4: recharge from the me tab: the stand-in's gateways, an amount of at least 2, and each gateway leaving it unpaid. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp")
public class RechargeTest {

	@Rule
	public StubBackend backend = new StubBackend();

	@Test
	public void rechargeListsTheGatewaysAndEachLeavesItUnpaid() throws Exception {
		MainFragmentActivity main = AppDriver.start();
		TestUser.login(backend, main, "13900006666");
		UserSession.clearUserData();
		View me = meTab(main, "13900006666", MyFragment.class).getView();
		tap(me.findViewById(R.id.mylottery_userinfo_recharge_layout));
		GoPayActivity pay = next(main, GoPayActivity.class);
		assertEquals(View.VISIBLE, pay.findViewById(R.id.pay2).getVisibility()); // an amount to type, no order to pay
		assertEquals("充值金额仅可用于购彩，不可提现。", text(pay.getWindow().getDecorView(), R.id.tip_message));
		ListView list = pay.findViewById(R.id.mylottery_userinfo_order_list1);
		List<String> names = new ArrayList<>();
		// Items are read through the adapter, so the names come from GatewayResponse.Gateway
		// objects in list order.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(((GatewayResponse.Gateway) list.getAdapter().getItem(i)).name);
		}
		assertEquals("[银联支付, 支付宝, 支付宝扫码, 微信支付, QQ钱包]", names.toString());

		// An amount of 1 is under the minimum of 2, so the click shows a toast instead of going
		// on.
		type(pay, R.id.dialog_input_recharge, "1");
		list.performItemClick(null, 0, 0);
		assertEquals("充值金额最少2元", AppDriver.toast());
		type(pay, R.id.dialog_input_recharge, "50");
		list.performItemClick(null, 0, 0);
		// idle lets the request for 50 finish, so the UnionPay PayActivity has been started when
		// next looks for it.
		StubBackend.idle();
		returnResult(pay, next(pay, PayActivity.class)); // the UnionPay control answers cancel
		assertEquals("用户取消了支付", dialogMessage());
		AppDriver.dialog().dismiss();

		list.performItemClick(null, 1, 1); // the Alipay SDK answers 6001 from its own thread
		// Polls at most 100 times, 50 ms apart (about five seconds), reading the latest dialog's
		// message view until it shows the cancel text.
		for (int t = 0; t < 100 && !"用户中途取消".equals(text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.message)); t++) {
			Thread.sleep(50);
			StubBackend.idle();
		}
		assertEquals("用户中途取消", dialogMessage());
		AppDriver.dialog().dismiss();
		// Positions 2 and 4 both open an ACTION_VIEW intent whose URL contains the trade status
		// path.
		for (int i : new int[] {2, 4}) { // scan-to-pay: the trade's status page opens in the browser
			list.performItemClick(null, i, i);
			StubBackend.idle();
			Intent page = shadowOf(pay).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, page.getAction());
			assertTrue(page.getDataString().contains("/v1.0/payment/status?trade_no="));
		}
		list.performItemClick(null, 3, 3); // no WeChat app here: the pay screen says so
		StubBackend.idle();
		// Position 3 starts WXPayEntryActivity, and the dialog message asserted next comes from
		// it.
		next(pay, WXPayEntryActivity.class);
		assertEquals("请先安装微信客户端", dialogMessage());
	}
}
