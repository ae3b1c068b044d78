package com.jalvirex.caipiao.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.jalvirex.caipiao.R;
import com.jalvirex.caipiao.commons.model.OrderRequest;
import com.jalvirex.caipiao.operation.entity.LotteryMixturePassInfo;
import com.jalvirex.caipiao.pay.request.MixturePassPayRequest;
import com.jalvirex.caipiao.request.MyLotteryRequest;
import com.jalvirex.caipiao.response.LoginResponse;
import com.jalvirex.caipiao.response.MixturePassResponse;
import com.jalvirex.caipiao.response.MyLotteryResponse;
import com.jalvirex.caipiao.task.MyLotteryTask;
import com.jalvirex.caipiao.task.UserInfoTask;
import com.jalvirex.caipiao.testing.StubBackend;
import com.jalvirex.caipiao.testing.TestUser;

import java.io.FileReader;
import java.util.Collections;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Paying a bet slip's order through BasicActivity.payOrder, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PayOrderTest {

	@Rule
	public StubBackend backend = new StubBackend();

	private LotterySelectActivity slip;

	@Before
	public void setUp() throws Exception {
		slip = Robolectric.buildActivity(LotterySelectActivity.class).setup().get();
		TestUser.login(backend, slip, "13900002222");
	}

	/** The stake detail of one match on sale tomorrow, built by the app's own mixture-pass builder. */
	private String stake(int amount) throws Exception {
		MixturePassResponse.GameInfo game = new MixturePassResponse.GameInfo();
		// The data file is read relative to the working directory; the first match whose third
		// entry is 1 is used, and when none is, event_id stays null.
		for (JsonElement m : JsonParser.parseReader(new FileReader("stubs/server/data/football.json"))
				.getAsJsonObject().getAsJsonArray("matches")) {
			if (m.getAsJsonArray().get(2).getAsInt() == 1) {
				game.event_id = m.getAsJsonArray().get(0).getAsString();
				break;
			}
		}
		LotteryMixturePassInfo pick = new LotteryMixturePassInfo(game);
		pick.setStatus(3);
		OrderRequest order = new OrderRequest();
		order.setLotteryType(2);
		order.setLotterySubType(206);
		order.setMethod("all");
		order.setChuanMethod("1");
		// Integer division: stake(4) gives multiple 2 with amount 4, and an odd amount such as 5
		// gives multiple 2.
		order.setMultiple(amount / 2);
		order.setAmount(amount);
		// A single-entry map keyed by the match id, so the payload carries exactly one pick.
		return new MixturePassPayRequest(Collections.singletonMap(game.event_id, pick), order).buildPayload();
	}

	private double balance() {
		// Stays null if onSuccess never runs, which makes the parse below throw instead of
		// returning a balance.
		LoginResponse[] r = new LoginResponse[1];
		new UserInfoTask(slip, false) {
			@Override
			protected void onSuccess(LoginResponse response) {
				r[0] = response;
			}
		}.execute();
		StubBackend.idle();
		// Both balances are added, so the drop is seen whichever of them the payment is taken
		// from.
		return Double.parseDouble(r[0].data.get(0).master_balance) + Double.parseDouble(r[0].data.get(0).slave_balance);
	}

	private MyLotteryResponse.OrderLotteryInfo onlyOrder() {
		MyLotteryResponse[] r = new MyLotteryResponse[1];
		new MyLotteryTask(slip, false) {
			@Override
			protected void onSuccess(MyLotteryResponse response) {
				r[0] = response;
			}
		}.execute(new MyLotteryRequest(1, null, null));
		StubBackend.idle();
		// The user is new in each test, so its only order must be the one just paid.
		assertEquals(1, r[0].data.rows.size());
		return r[0].data.rows.get(0);
	}

	private static Dialog dialogSaying(String text) {
		// The message is checked before the showing state, so a dialog with the wrong text fails
		// on the text.
		assertEquals(text, latestMessage());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void payFromTheBalanceStoresTheOrderAndLowersTheBalance() throws Exception {
		double before = balance();
		slip.payOrder(stake(4));
		StubBackend.idle();
		// button2 is the success dialog's button that the test needs to press before it checks the
		// toast and MyLotteryActivity.
		dialogSaying(slip.getString(R.string.lottery_select_order_successfully)).findViewById(R.id.button2).performClick();
		StubBackend.idle();

		assertEquals("下单成功", ShadowToast.getTextOfLatestToast());
		assertEquals(MyLotteryActivity.class.getName(), shadowOf(slip).getNextStartedActivity().getComponent().getClassName());
		// Compared with a 0.001 tolerance because the balances are parsed as doubles.
		assertEquals(before - 4, balance(), 0.001);
		assertEquals("1", onlyOrder().payment_status);
	}

	private static String latestMessage() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Null when no dialog was shown, so dialogSaying fails on its text assertion rather than
		// with a NullPointerException.
		return d == null ? null : ((TextView) d.findViewById(R.id.message)).getText().toString();
	}
}
