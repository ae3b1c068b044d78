/*
 * Drives the buy tab through Robolectric against a per-test StubBackend: each test logs in a new
 * user with BuyTab.start, picks matches on the tab, confirms to a bet slip and pays, then reads
 * the stored order back. BuyTab.bet turns a stored order into "sub-type passes picks-JSON", so one
 * string equality checks the play code, the pass list and the picks for each match. Every user
 * starts with 10 yuan, so each balance check is 10 minus the slips paid in that test. The static
 * helpers odds, matches, choose and pay2in1 are shared; OtherFamiliesBuyTest reuses pay2in1.
 */
package com.jalvirex.caipiao.buy;

import static com.jalvirex.caipiao.testing.AppDriver.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.jalvirex.caipiao.R;
import com.jalvirex.caipiao.commons.util.CommonUtils;
import com.jalvirex.caipiao.response.GatewayResponse;
import com.jalvirex.caipiao.response.MixturePassResponse.GameInfo;
import com.jalvirex.caipiao.response.OrderStakeDetailResponse.OrderStakeDetail;
import com.jalvirex.caipiao.testing.AppDriver;
import com.jalvirex.caipiao.testing.StubBackend;
import com.jalvirex.caipiao.ui.GoPayActivity;
import com.jalvirex.caipiao.ui.LotteryScoreSelectActivity;
import com.jalvirex.caipiao.ui.LotterySelectActivity;
import com.jalvirex.caipiao.ui.MyLotteryActivity;
import com.jalvirex.caipiao.wxapi.WXEntryActivity;
import com.unionpay.uppay.PayActivity;

import java.io.FileReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/** Football bets from the buy tab to a paid order, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp")
public class FootballBuyTest {

	/**
	 * A fresh backend for each test, handed to BuyTab.start for the login; orders and balances
	 * therefore never carry over between tests.
	 */
	@Rule
	public StubBackend backend = new StubBackend();

	/** The odds of one option of a play's odds field ("odds,percent,..." per option). */
	static double odds(String field, int option) {
		// Each option takes two comma-separated entries, odds then percent, so option k's odds sit
		// at index 2k; for "1.85,40,3.20,30" option 1 reads index 2 and gives 3.20.
		return Double.parseDouble(field.split(",")[option * 2]);
	}

	/**
	 * One plain-result pick and two handicap picks, paid as 2串1 plus 3串1 with a dan, then checked
	 * against the stored order.
	 */
	@Test
	public void mixturePicksToPaidOrder() throws Exception {
		// The phone number only has to differ from other tests' users so that each test starts
		// from its own new account and balance.
		BuyTab buy = BuyTab.start(backend, "13900003001");
		tap(buy.view(R.id.main_select_lottery_ok)); // too few for a 2-match pass: refused
		assertEquals(buy.main.getString(R.string.lottery_select_least_two), AppDriver.toast());
		// The refusal must not start the slip activity either.
		assertNull(Shadows.shadowOf(buy.main).getNextStartedActivity());
		// One match picked is below the two-match minimum, so the counter shows one, the hint
		// still asks for two and confirm stays disabled.
		List<GameInfo> games = buy.pick(R.id.lottery_home_team_no_ball_odds, 0, 1); // 胜 of the plain result
		assertEquals("已选择1场", buy.text(R.id.main_select_game_num_center));
		assertEquals("请至少选择2场比赛", buy.text(R.id.main_select_game_num_center_1));
		assertFalse(buy.view(R.id.main_select_lottery_ok).isEnabled());

		// Handicap picks go on rows 1 and 2, so the three picks fall on three different matches.
		games.addAll(buy.pick(R.id.lottery_flat_team_ball_odds, 1, 3)); // 让平 on two more
		assertEquals("已选择3场", buy.text(R.id.main_select_game_num_center));
		// Three matches now pass the minimum, so confirm opens the football slip.
		LotterySelectActivity slip = buy.confirm(LotterySelectActivity.class);
		tap(slip, R.id.lottery_select_chuan_2); // 2串1 and 3串1: 3 + 1 bets
		tap(slip, R.id.lottery_select_chuan_3);
		// a is option 0 of the first match's spf odds; b and c are option 1 of the other two
		// matches' rqspf odds, the same cells the picks tapped.
		double a = odds(games.get(0).spf, 0), b = odds(games.get(1).rqspf, 1), c = odds(games.get(2).rqspf, 1);
		double[] sorted = {a, b, c};
		// The lowest payout is the cheapest winning 2串1, the two smallest odds at 2 yuan.
		Arrays.sort(sorted);
		View bar = slip.findViewById(android.R.id.content);
		// Three 2串1 pairs plus one 3串1 make 4 bets of 2 yuan, so 8 yuan at multiple 1.
		assertEquals("4注 1倍 共8元", AppDriver.text(bar, R.id.lottery_select_number));
		// The highest payout has all four bets winning; with a=1.5, b=2 and c=3 the range is
		// 2*1.5*2=6 up to 2*(3+4.5+6+9)=45.
		assertEquals(CommonUtils.formatRange(slip, 2 * sorted[0] * sorted[1], 2 * (a * b + a * c + b * c + a * b * c)),
				AppDriver.text(bar, R.id.lottery_select_range_message));

		// a dan (胆) on the slip's first match: only combinations holding it, 2 + 1 bets
		ListView rows = slip.findViewById(R.id.lottery_select_result_content_listview);
		// With the dan on, only combinations holding that match count: the 2 pairs that include it
		// plus the one triple make 3 bets, 6 yuan.
		tap(rows.getChildAt(0).findViewById(R.id.lottery_select_list_item_image_left));
		assertEquals("3注 1倍 共6元", AppDriver.text(bar, R.id.lottery_select_number));

		// BuyTab.pay leaves the order list open and returns the newest order's stake detail.
		OrderStakeDetail order = BuyTab.pay(slip);
		assertEquals(4.0, BuyTab.balance(slip), 0.001); // the new user's 10 yuan less 6
		// The stored amount is the slip's 6 yuan, not the 8 yuan shown before the dan was set.
		assertEquals(6, order.amount);
		// The slip may order its rows differently from the pick order, so the dan match is read
		// from the slip's own adapter and not assumed to be games[0].
		String dan = ((GameInfo) rows.getAdapter().getItem(0)).event_id;
		for (GameInfo g : games) {
			// Every match is stored under sub-type 206 with passes [2, 3]; the first match carries
			// spf "3" and the others carry rqspf "1", with dan "1" only on the slip's first row.
			assertEquals(g == games.get(0) ? "206 [2, 3] {\"spf\":[\"3\"],\"dan\":\"" + (dan.equals(g.event_id) ? 1 : 0) + "\",\"rqspf\":[]}"
					: "206 [2, 3] {\"spf\":[],\"dan\":\"" + (dan.equals(g.event_id) ? 1 : 0) + "\",\"rqspf\":[\"1\"]}", BuyTab.bet(order, g.event_id));
		}
	}

	/** The stand-in's matches of a data file: id to flags (j jingcai, s single bets, b beidan). */
	static Map<String, String> matches(String file) throws Exception {
		// Maps each match id to its flag string; when an id repeats, the later entry wins.
		Map<String, String> flags = new HashMap<>();
		// The path is relative to the working directory; each match is a JSON array with the id at
		// index 0 and the flags at index 6.
		for (JsonElement m : JsonParser.parseReader(new FileReader("stubs/server/data/" + file)).getAsJsonObject().getAsJsonArray("matches")) {
			flags.put(m.getAsJsonArray().get(0).getAsString(), m.getAsJsonArray().get(6).getAsString());
		}
		return flags;
	}

	@Test
	public void familiesPlayTypesFilterAndSingleBets() throws Exception {
		// Covers play-type switching, the league filter, the single-bet toggle and the family
		// switch, all on one user.
		BuyTab buy = BuyTab.start(backend, "13900003002");
		buy.play("总进球");
		View row = buy.row(0);
		// The goals row's first cell shows the first entry of that match's goals field.
		assertEquals(buy.game(row).goals.split(",")[0], AppDriver.text(row, R.id.lottery_team_ball_goals_1));
		buy.play("混合过关");
		Map<String, String> football = matches("football.json");
		// The count is taken before any filter, so the filter and single-bet checks compare
		// against it.
		int all = buy.games().size();

		// the league filter drawer: a league tapped there leaves the page
		tap(buy.view(R.id.shai));
		AppDriver.frames(buy.main); // the drawer slides in
		View league = ((ListView) buy.view(R.id.left_drawer)).getChildAt(0).findViewById(R.id.name);
		String name = ((TextView) league).getText().toString();
		// Counts the listed matches in the drawer's first league before it is applied.
		int inLeague = 0;
		for (GameInfo g : buy.games()) {
			inLeague += name.equals(g.league_short_name) ? 1 : 0;
		}
		// Tapping the league and then the drawer's confirm closes the drawer.
		tap(league);
		tap(buy.view(R.id.drawLayout_shai));
		AppDriver.frames(buy.main);
		// A nonzero count guarantees that the filter really removed matches and that the size
		// check is not trivially true.
		assertTrue(inLeague > 0);
		// Exactly the matches of that league leave; all other matches stay.
		assertEquals(all - inLeague, buy.games().size());

		// the single-bet toggle: only matches sold as single bets, and one is enough to confirm
		tap(buy.view(R.id.dan));
		AppDriver.wait(1);
		// The toggle narrows the list again; it must keep at least one match and drop at least
		// one.
		List<GameInfo> singles = buy.games();
		assertTrue(!singles.isEmpty() && singles.size() < all - inLeague);
		for (GameInfo g : singles) {
			// Every remaining match carries the single-bet flag in the data file, and the league
			// filter is still in force.
			assertTrue(football.get(g.event_id).contains("s") && !name.equals(g.league_short_name));
		}
		// With single bets on, one match is enough, so the hint drops to one.
		assertEquals("请至少选择1场比赛", buy.text(R.id.main_select_game_num_center_1));
		// The toggle's check mark is read back through the shadow drawable's resource id.
		assertEquals(R.drawable.radio_check, Shadows.shadowOf(((ImageView) buy.view(R.id.dan).findViewById(R.id.dan_set)).getDrawable()).getCreatedFromResId());
		buy.pick(R.id.lottery_home_team_no_ball_odds, 0, 1);
		LotterySelectActivity slip = buy.confirm(LotterySelectActivity.class);
		// One single-bet match gives a slip whose first pass option is 单关.
		assertEquals("单关", AppDriver.text(slip.findViewById(android.R.id.content), R.id.lottery_select_chuan_1));
		// The slip is closed and the toggle switched off, so the family checks below see every
		// match.
		slip.finish();
		AppDriver.back(buy.main);
		tap(buy.view(R.id.dan)); // single bets off again

		// the families: beidan and basketball list the stand-in's matches of that family
		buy.family(R.id.dan_chang);
		// The beidan family relabels the title, and every listed match carries the beidan flag in
		// football.json.
		assertEquals("北京单场", buy.text(R.id.title_left_text1));
		for (GameInfo g : buy.games()) {
			assertTrue(football.get(g.event_id).contains("b"));
		}
		buy.family(R.id.basketball);
		assertEquals("竞彩篮球", buy.text(R.id.title_left_text1));
		Map<String, String> basketball = matches("basketball.json");
		List<GameInfo> games = buy.games();
		// Guards the loop below, which would pass on an empty list.
		assertTrue(!games.isEmpty());
		for (GameInfo g : games) {
			assertTrue(basketball.containsKey(g.event_id));
		}
	}

	/** In the dialog on screen: taps cell i of its grid, then its right (OK) button. */
	static void choose(int cell) {
		// Works on whichever dialog is showing, so it must run after the row tap that opened it.
		Dialog d = AppDriver.dialog();
		GridView grid = d.findViewById(R.id.lottery_score_dialog_gridview);
		// The grid click selects the cell; the right button then commits the choice to the row or
		// slip.
		grid.performItemClick(grid.getChildAt(cell), cell, cell);
		tap(d.findViewById(R.id.lottery_score_dialog_button_right));
	}

	/** Chooses 2串1 on the slip, checks its bet count and pays; back on the buy tab after. */
	static OrderStakeDetail pay2in1(BuyTab buy, Activity slip, String count) throws Exception {
		// Assumes exactly two matches with one pick each, so 2串1 yields the single bet that count
		// states.
		tap(slip, R.id.lottery_select_chuan_2);
		assertEquals(count, AppDriver.text(slip.findViewById(android.R.id.content), R.id.lottery_select_number));
		OrderStakeDetail order = BuyTab.pay(slip);
		// BuyTab.pay ends on the order list; going back returns to the main screen, so the next
		// pick finds the buy tab.
		AppDriver.back(buy.main);
		return order;
	}

	@Test
	public void goalsHalfFullScoreAndMergedSlips() throws Exception {
		// Goals, half/full and score plays each pay one 2串1, and then one slip merges picks from
		// two play types.
		BuyTab buy = BuyTab.start(backend, "13900003003");
		buy.play("总进球");
		List<GameInfo> games = buy.pick(R.id.lottery_team_ball_goals_layout_3, 0, 2); // 2 goals
		// Two matches with one pick each give one 2串1 bet at 2 yuan.
		OrderStakeDetail order = pay2in1(buy, buy.confirm(LotterySelectActivity.class), "1注 1倍 共2元");
		// Goals are stored as numbers under sub-type 204, while the other plays store strings.
		assertEquals("204 [2] {\"dan\":\"0\",\"goals\":[2]}", BuyTab.bet(order, games.get(1).event_id));

		// In this play a row opens a dialog instead of odds cells; cell 0 is the first outcome.
		buy.play("半全场"); // the half/full dialog: 胜胜
		for (int i = 0; i < 2; i++) {
			tap(buy.row(i).findViewById(R.id.lottery_score_team_textview));
			choose(0);
		}
		assertEquals("已选择2场", buy.text(R.id.main_select_game_num_center));
		order = pay2in1(buy, buy.confirm(LotterySelectActivity.class), "1注 1倍 共2元");
		// Sub-type 205 keeps the half/full outcome under half_aud.
		assertEquals("205 [2] {\"dan\":\"0\",\"half_aud\":[\"33\"]}", BuyTab.bet(order, games.get(1).event_id));

		buy.play("比分"); // MixtureScoreDialog: 1:0
		for (int i = 0; i < 2; i++) {
			tap(buy.row(i).findViewById(R.id.lottery_score_team_textview));
			choose(0);
		}
		// The score play confirms to its own slip activity, LotteryScoreSelectActivity.
		order = pay2in1(buy, buy.confirm(LotteryScoreSelectActivity.class), "1注 1倍 共2元");
		assertEquals("203 [2] {\"dan\":\"0\",\"score\":[\"10\"]}", BuyTab.bet(order, games.get(1).event_id));

		// picks in two play types: the merged slip (210) lists each match's picks
		buy.play("混合过关");
		buy.pick(R.id.lottery_home_team_no_ball_odds, 0, 1);
		buy.play("总进球");
		buy.pick(R.id.lottery_team_ball_goals_layout_1, 1, 2);
		LotterySelectActivity merged = buy.confirm(LotterySelectActivity.class);
		ListView rows = merged.findViewById(R.id.lottery_select_result_content_listview);
		// The merged slip's first row shows match 0's picks as text.
		assertEquals("胜", AppDriver.text(rows.getChildAt(0), R.id.lottery_score_team_textview).trim());
		// Choosing the same half/full cell twice adds and then removes it, which shows the row
		// dialog toggles picks.
		for (String picks : new String[] {"胜 胜胜", "胜"}) { // the row's half/full dialog: 胜胜 on, then off again
			tap(rows.getChildAt(0).findViewById(R.id.lottery_score_team_textview));
			choose(0);
			assertEquals(picks, AppDriver.text(rows.getChildAt(0), R.id.lottery_score_team_textview).trim());
		}
		order = pay2in1(buy, merged, "1注 1倍 共2元");
		// The merged order is stored as 210, and the removed half/full pick is absent from match
		// 0.
		assertEquals("210 [2] {\"spf\":[\"3\"],\"dan\":\"0\"}", BuyTab.bet(order, games.get(0).event_id));
		assertEquals("210 [2] {\"dan\":\"0\",\"goals\":[0]}", BuyTab.bet(order, games.get(1).event_id));
		// Four 2-yuan orders leave 10 − 8 = 2.
		assertEquals(2.0, BuyTab.balance(buy.main), 0.001);
	}

	/** Reaching the recharge screen (RechargeTest tries every gateway there) from the app's start, through the buy tab. */
	@Test
	public void shortBalanceOffersRechargeFromTheBuyTab() throws Exception {
		// A 20-yuan slip against a 10-yuan balance leads through the shortfall dialog to the
		// recharge screen.
		BuyTab buy = BuyTab.start(backend, "13900003007");
		buy.pick(R.id.lottery_home_team_no_ball_odds, 0, 2);
		LotterySelectActivity slip = buy.confirm(LotterySelectActivity.class);
		AppDriver.type(slip, R.id.lottery_select_edittext_num, "10"); // 2串1 x 10 = 20 yuan; the user has 10
		AppDriver.wait(1);
		tap(slip, R.id.lottery_select_result_pay_button);
		// The shortfall is the stake minus the balance: 20 − 10 = 10.00.
		assertEquals("余额不足，还需充值10.00元", AppDriver.dialogMessage());
		AppDriver.dialogButton(R.id.button2);
		GoPayActivity pay = AppDriver.next(slip, GoPayActivity.class);
		// The recharge screen receives that shortfall as its money extra.
		assertEquals("10.0", String.valueOf(pay.getIntent().getExtras().get("money")));
		ListView gateways = pay.findViewById(R.id.mylottery_userinfo_order_list1);
		int unionPay = 0;
		// Finds the gateway whose method is UnionPayMobileWap by linear search through the
		// adapter.
		while (!"UnionPayMobileWap".equals(((GatewayResponse.Gateway) gateways.getAdapter().getItem(unionPay)).method)) {
			unionPay++;
		}
		// Clicking by position with no view is enough for the list's click listener.
		gateways.performItemClick(null, unionPay, unionPay);
		StubBackend.idle();
		AppDriver.returnResult(pay, AppDriver.next(pay, PayActivity.class)); // the UnionPay control answers cancel
		assertEquals("用户取消了支付", AppDriver.dialogMessage());
		// A cancelled payment leaves the balance untouched.
		assertEquals(10.0, BuyTab.balance(pay), 0.001);
		// The order is still stored with its full 20 yuan.
		assertEquals(20, BuyTab.lastOrder(pay).amount); // stored, unpaid
	}

	@Test
	public void betAgainFromAnOrdersPage() throws Exception {
		// Pays an order, then places it again from its page and checks that the second order
		// matches the first.
		BuyTab buy = BuyTab.start(backend, "13900003008");
		List<GameInfo> games = buy.pick(R.id.lottery_home_team_no_ball_odds, 0, 1);
		games.addAll(buy.pick(R.id.lottery_flat_team_ball_odds, 1, 2));
		LotterySelectActivity slip = buy.confirm(LotterySelectActivity.class);
		// Multiple 2 on one 2串1 bet costs 1 × 2 × 2 = 4 yuan.
		AppDriver.type(slip, R.id.lottery_select_edittext_num, "2");
		AppDriver.wait(1);
		OrderStakeDetail first = BuyTab.pay(slip);

		// the order's page (from the order list) follows it: the buy tab restores the picks and opens the slip
		MyLotteryActivity orders = MyLotteryActivity.instance;
		// Row 0 of the shown page is the order just paid, because the list shows the newest order
		// first.
		AppDriver.tapRow(AppDriver.shownPage((ViewPager) orders.findViewById(R.id.vPager)), R.id.mylottery_userinfo_order_list1, 0);
		WXEntryActivity page = AppDriver.next(orders, WXEntryActivity.class);
		assertTrue(page.findViewById(R.id.webview_bottom_documentary_textview).isShown()); // 跟单
		tap(page, R.id.webview_bottom_documentary_textview);
		// The page's outgoing intent is delivered to the main activity, which restores the picks
		// and opens the slip itself.
		AppDriver.newIntent(page, buy.main);
		slip = AppDriver.next(buy.main, LotterySelectActivity.class);
		// The restored slip keeps both the single bet and the multiple 2.
		assertEquals("1注 2倍 共4元", AppDriver.text(slip.findViewById(android.R.id.content), R.id.lottery_select_number));
		OrderStakeDetail again = BuyTab.pay(slip);
		assertEquals(first.amount, again.amount);
		for (GameInfo g : games) {
			// Both orders store identical picks per match.
			assertEquals(BuyTab.bet(first, g.event_id), BuyTab.bet(again, g.event_id));
		}
		assertEquals("206 [2] {\"spf\":[\"3\"],\"dan\":\"0\",\"rqspf\":[]}", BuyTab.bet(again, games.get(0).event_id));
		// Two 4-yuan orders leave 10 − 8 = 2.
		assertEquals(2.0, BuyTab.balance(slip), 0.001);
	}
}
