/*
 * Runs beidan, basketball and guess-win bets through the same buy-tab flow as FootballBuyTest,
 * each test on a new user with 10 yuan, and checks each stored order through BuyTab.bet. Beidan
 * and basketball slips are paid with FootballBuyTest.pay2in1, which leaves the test back on the
 * buy tab, so several plays can follow in one test. sfcHome fills the SFC dialog in the way
 * FootballBuyTest.choose fills the grid dialogs. Guess-win skips the slip: it is submitted from
 * the tab's own bar with a multiple typed there.
 */
package com.jalvirex.caipiao.buy;

import static com.jalvirex.caipiao.testing.AppDriver.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.jalvirex.caipiao.R;
import com.jalvirex.caipiao.response.MixturePassResponse.GameInfo;
import com.jalvirex.caipiao.response.OrderStakeDetailResponse.OrderStakeDetail;
import com.jalvirex.caipiao.testing.AppDriver;
import com.jalvirex.caipiao.testing.StubBackend;
import com.jalvirex.caipiao.ui.LotteryBDSelectActivity;
import com.jalvirex.caipiao.ui.LotteryBasketballSelectActivity;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Beidan, basketball and guess-win bets from the buy tab to a paid order, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp")
public class OtherFamiliesBuyTest {

	/**
	 * Each test gets a new backend, so every test's balance and orders start fresh.
	 */
	@Rule
	public StubBackend backend = new StubBackend();

	@Test
	public void beidanPicksToPaidOrder() throws Exception {
		BuyTab buy = BuyTab.start(backend, "13900003004");
		buy.family(R.id.dan_chang);
		// Beidan confirms to its own slip activity and stores sub-type 301 with bd_spf.
		List<GameInfo> games = buy.pick(R.id.lottery_home_team_ball_odds_layout, 0, 2); // 胜 (these have a handicap)
		OrderStakeDetail order = FootballBuyTest.pay2in1(buy, buy.confirm(LotteryBDSelectActivity.class), "1注 1倍 共2元");
		assertEquals("301 [2] {\"dan\":\"0\",\"bd_spf\":[\"3\"]}", BuyTab.bet(order, games.get(0).event_id));
	}

	@Test
	public void basketballPlaysToPaidOrders() throws Exception {
		BuyTab buy = BuyTab.start(backend, "13900003005");
		buy.family(R.id.basketball);
		// In basketball the same home-win cell id means 主胜 and is stored as jclq_sf under 401.
		List<GameInfo> games = buy.pick(R.id.lottery_home_team_no_ball_odds, 0, 2); // 主胜
		OrderStakeDetail order = FootballBuyTest.pay2in1(buy, buy.confirm(LotteryBasketballSelectActivity.class), "1注 1倍 共2元");
		assertEquals("401 [2] {\"dan\":\"0\",\"jclq_sf\":[\"3\"]}", BuyTab.bet(order, games.get(0).event_id));

		// Row taps open the SFC dialog; margin 0 on the home side is stored as jclq_sfc "1" under
		// 402.
		buy.play("胜分差"); // SfcDialog: home by 1-5
		for (int i = 0; i < 2; i++) {
			tap(buy.row(i).findViewById(R.id.lottery_score_team_textview));
			sfcHome(0);
		}
		order = FootballBuyTest.pay2in1(buy, buy.confirm(LotteryBasketballSelectActivity.class), "1注 1倍 共2元");
		assertEquals("402 [2] {\"dan\":\"0\",\"jclq_sfc\":[\"1\"]}", BuyTab.bet(order, games.get(0).event_id));

		buy.play("大小分");
		// The big side is stored as jclq_dxf "1" under 403, and the small side later as "2".
		buy.pick(R.id.lottery_big, 0, 2);
		order = FootballBuyTest.pay2in1(buy, buy.confirm(LotteryBasketballSelectActivity.class), "1注 1倍 共2元");
		assertEquals("403 [2] {\"dan\":\"0\",\"jclq_dxf\":[\"1\"]}", BuyTab.bet(order, games.get(0).event_id));

		// picks in two play types: the merged slip (404) lists each match's picks
		buy.play("混合过关");
		// Match 0 gets 主胜 and match 1 gets a small pick, merging two play types into sub-type 404.
		buy.pick(R.id.lottery_home_team_no_ball_odds, 0, 1);
		buy.play("大小分");
		buy.pick(R.id.lottery_small, 1, 2);
		LotteryBasketballSelectActivity merged = buy.confirm(LotteryBasketballSelectActivity.class);
		ListView rows = merged.findViewById(R.id.lottery_select_result_content_listview);
		assertEquals("主胜", AppDriver.text(rows.getChildAt(0), R.id.lottery_score_team_textview).trim());
		// Picking the same SFC margin twice adds it and then removes it from the row.
		for (String picks : new String[] {"主胜 主胜1-5", "主胜"}) { // the row's SFC dialog: home by 1-5 on, then off again
			tap(rows.getChildAt(0).findViewById(R.id.lottery_score_team_textview));
			sfcHome(0);
			assertEquals(picks, AppDriver.text(rows.getChildAt(0), R.id.lottery_score_team_textview).trim());
		}
		order = FootballBuyTest.pay2in1(buy, merged, "1注 1倍 共2元");
		assertEquals("404 [2] {\"dan\":\"0\",\"jclq_sf\":[\"3\"]}", BuyTab.bet(order, games.get(0).event_id));
		assertEquals("404 [2] {\"dan\":\"0\",\"jclq_dxf\":[\"2\"]}", BuyTab.bet(order, games.get(1).event_id));

		// single bets on in both play types (a page change turns them off): the merged slip offers 单关 and 2串1
		tap(buy.view(R.id.dan));
		buy.pick(R.id.lottery_big, 0, 1);
		buy.play("混合过关");
		tap(buy.view(R.id.dan));
		buy.pick(R.id.lottery_home_team_no_ball_odds, 1, 2);
		merged = buy.confirm(LotteryBasketballSelectActivity.class);
		assertEquals("单关", AppDriver.text(merged.findViewById(android.R.id.content), R.id.lottery_select_chuan_1));
		tap(merged, R.id.lottery_select_chuan_1);
		tap(merged, R.id.lottery_select_chuan_2);
		// With both passes on, 单关 gives 2 bets and 2串1 gives 1, so 3 bets cost 6 yuan.
		assertEquals("3注 1倍 共6元", AppDriver.text(merged.findViewById(android.R.id.content), R.id.lottery_select_number));
	}

	/** In the SFC dialog on screen: taps a home-win margin, then OK. */
	static void sfcHome(int margin) {
		// Acts on the showing dialog, so it must follow the row tap that opened it.
		Dialog d = AppDriver.dialog();
		ListView home = d.findViewById(R.id.sfc_home);
		home.performItemClick(home.getChildAt(margin), margin, margin);
		tap(d.findViewById(R.id.lottery_score_dialog_button_right));
	}

	@Test
	public void guessWinSubmittedFromTheBuyTabWithItsMultiple() throws Exception {
		// Guess-win picks teams, not matches, and the bet bar holds the multiple field.
		BuyTab buy = BuyTab.start(backend, "13900003006");
		buy.play("猜冠军");
		tap(buy.row(0).findViewById(R.id.guess_win_item_right_layout)); // 巴西 5.50
		tap(buy.row(1).findViewById(R.id.guess_win_item_right_layout)); // 法国 6.00
		EditText multiple = (EditText) buy.view(R.id.lottery_select_edittext_num);
		assertTrue(multiple.isShown() && buy.view(R.id.main_select_game_num_center_2).isShown()); // in the bet bar
		multiple.setText("2");
		AppDriver.wait(1);
		assertEquals("已选择2场", buy.text(R.id.main_select_game_num_center));
		// With multiple 2 and 2 yuan a bet, the range is 5.50 × 4 = 22 up to 6.00 × 4 = 24.
		assertEquals("预计奖金:22.00~24.00元", buy.text(R.id.main_select_game_num_center_2));
		tap(buy.view(R.id.main_select_lottery_ok));
		assertEquals(buy.main.getString(R.string.lottery_select_order_successfully), AppDriver.dialogMessage());
		AppDriver.dialogButton(R.id.button2);
		assertEquals("下单成功", AppDriver.toast());
		// Two teams × 2 yuan × multiple 2 = 8 yuan, so 2 yuan are left.
		assertEquals(2.0, BuyTab.balance(buy.main), 0.001);
		OrderStakeDetail order = BuyTab.lastOrder(buy.main);
		assertEquals("2", order.lottery_multiple);
		assertEquals(8, order.amount);
		// Each team is stored as its own event under sub-type 208 with the single pass [1].
		assertEquals("208 [1] {\"dan\":\"0\"}", BuyTab.bet(order, "g01")); // the stand-in's pool: 巴西 g01, 法国 g02
		assertEquals("208 [1] {\"dan\":\"0\"}", BuyTab.bet(order, "g02"));
	}
}
