/*
 * Builds each kind of order from picks stored the way the pages store them, then decrypts the
 * payload with BetFixtures.decrypt and reads it as JSON. Each test sets XSHApplication.danType and
 * the match group before picking. The payload's selected_tab follows the dan type: 0 for types 0
 * and 3, 1 for types 1 and 4. Codes are checked per match and play under event, and the header
 * fields against what request fills in. Merged plays first pass through the aggregators into the
 * all-info maps, which their builders then read.
 */
package com.jalvirex.caipiao.pay;

import static com.jalvirex.caipiao.testing.BetFixtures.decrypt;
import static com.jalvirex.caipiao.testing.BetFixtures.game;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.jalvirex.caipiao.commons.model.OrderRequest;
import com.jalvirex.caipiao.core.XSHApplication;
import com.jalvirex.caipiao.operation.BasketballAggregator;
import com.jalvirex.caipiao.operation.GameInfoAggregator;
import com.jalvirex.caipiao.operation.GuessWinSelection;
import com.jalvirex.caipiao.operation.HalfPlayStore;
import com.jalvirex.caipiao.operation.MixPlayStatusHelper;
import com.jalvirex.caipiao.operation.MixturePassStatusB;
import com.jalvirex.caipiao.operation.MixturePassStatusD;
import com.jalvirex.caipiao.operation.MixturePassStatusE;
import com.jalvirex.caipiao.operation.OperationDataManager;
import com.jalvirex.caipiao.operation.PlayStatusHelper;
import com.jalvirex.caipiao.operation.ScoreHelper;
import com.jalvirex.caipiao.operation.SfcPlayStore;
import com.jalvirex.caipiao.operation.entity.DanStatus.LotteryDanStatus;
import com.jalvirex.caipiao.operation.entity.LotteryAllInfo;
import com.jalvirex.caipiao.operation.entity.LotteryBasketBallAllInfo;
import com.jalvirex.caipiao.operation.entity.LotteryHalfInfo;
import com.jalvirex.caipiao.operation.entity.LotterySFCInfo;
import com.jalvirex.caipiao.operation.entity.LotteryScoreInfo;
import com.jalvirex.caipiao.pay.request.GuessWinOrderBuilder;
import com.jalvirex.caipiao.pay.request.MixturePassPayRequest;
import com.jalvirex.caipiao.pay.request.ScorePayRequest;
import com.jalvirex.caipiao.pay.request.SfcPayRequest;
import com.jalvirex.caipiao.pay.request.impl.AllPayRequest;
import com.jalvirex.caipiao.pay.request.impl.BasketballAllPayRequest;
import com.jalvirex.caipiao.pay.request.impl.DxfPayRequest;
import com.jalvirex.caipiao.pay.request.impl.GoalsPayRequest;
import com.jalvirex.caipiao.pay.request.impl.HalfPayRequest;
import com.jalvirex.caipiao.response.GuessWinResponse;
import com.jalvirex.caipiao.response.MixturePassResponse.GameInfo;
import com.jalvirex.caipiao.testing.BetFixtures;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The order each builder encrypts for cart/pay, decrypted, for picks made the way the pages make them. */
@RunWith(RobolectricTestRunner.class)
public class OrderBuildersTest {

	private OperationDataManager data;
	private final GameInfo a = game("a"), b = game("b");

	@Before
	public void setUp() {
		BetFixtures.reset();
		data = OperationDataManager.getInstance();
	}

	/** The request as the select screens fill it. */
	private static OrderRequest request(int type, int subType, String method, String chuan) {
		// Multiple 3 and amount 12 are the same for every order; they come back as
		// lottery_multiple and amount.
		OrderRequest r = new OrderRequest();
		r.setLotteryType(type);
		r.setMultiple(3);
		// A comma list such as "2,3" comes back as the chuan array [2,3]; the guess-win order
		// passes null and still gets [1].
		r.setChuanMethod(chuan);
		r.setAmount(12);
		r.setLotterySubType(subType);
		r.setMethod(method);
		return r;
	}

	/** One match's codes for one play, as "[x,y]". */
	private static String codes(JSONObject order, String id, String play) throws Exception {
		// Quotes are stripped, so string and numeric codes both read as [x,y]; a missing match or
		// play throws JSONException.
		return order.getJSONObject("event").getJSONObject(id).getJSONArray(play).toString().replace("\"", "");
	}

	@Test
	public void mixtureOrdersForEachFamily() throws Exception {
		XSHApplication.danType = 0;
		data.setMixtureGroup1(Arrays.asList(a, b), false);
		// Football mixture bits 0-2 are the handicap win, draw and lose, and bits 3-5 the plain
		// ones, each written as 3, 1, 0. So bit 1 gives rqspf 1 and bit 5 gives spf 0.
		MixturePassStatusB.setPlayStatus(a, 1); // handicap draw
		MixturePassStatusB.setPlayStatus(a, 5); // plain away win
		MixturePassStatusB.setDanStatus(a, LotteryDanStatus.CHECKED);
		MixturePassStatusB.setPlayStatus(b, 0);
		JSONObject order = decrypt(new MixturePassPayRequest(data.getMixturePassInfoMap1(),
				request(2, 206, "all", "2,3")).buildPayload());
		assertEquals("[1]", codes(order, "a", "rqspf"));
		assertEquals("[0]", codes(order, "a", "spf"));
		assertEquals("1", order.getJSONObject("event").getJSONObject("a").getString("dan"));
		assertEquals("[3]", codes(order, "b", "rqspf"));
		// A play with no picks still appears in the match, as an empty array.
		assertEquals("[]", codes(order, "b", "spf"));
		assertEquals("[2,3] all 12 2 206 3 0", order.getJSONArray("chuan").toString().replace("\"", "") + " "
				+ order.getString("method") + " " + order.getInt("amount") + " " + order.getInt("lottery_type") + " "
				+ order.getInt("lottery_sub_type") + " " + order.getInt("lottery_multiple") + " "
				+ order.getInt("selected_tab"));

		// With the beidan type, bits 0 and 2 are written as 3 and 0 in bd_spf.
		XSHApplication.danType = 2;
		data.setMixtureGroup2(Arrays.asList(a), false);
		MixturePassStatusD.setPlayStatus(a, 0);
		MixturePassStatusD.setPlayStatus(a, 2);
		order = decrypt(new MixturePassPayRequest(data.getMixturePassInfoMap2(), request(3, 301, "bd_spf", "1"))
				.buildPayload());
		assertEquals("[3,0]", codes(order, "a", "bd_spf"));

		// Basketball mixture with danType 4: bit 0 gives jclq_rfsf 3, bit 3 gives jclq_sf 0, and
		// selected_tab becomes 1.
		XSHApplication.danType = 4;
		data.setMixtureGroup3(Arrays.asList(a), false);
		MixturePassStatusE.setPlayStatus(a, 0); // handicap home win
		MixturePassStatusE.setPlayStatus(a, 3); // guest win
		order = decrypt(new MixturePassPayRequest(data.getMixturePassInfoMap3(), request(4, 401, "jclq_hh", "1"))
				.buildPayload());
		assertEquals("[3]", codes(order, "a", "jclq_rfsf"));
		assertEquals("[0]", codes(order, "a", "jclq_sf"));
		assertEquals(1, order.getInt("selected_tab"));
	}

	@Test
	public void singlePlayOrdersWriteTheirOptionCodes() throws Exception {
		XSHApplication.danType = 1;
		data.setMixtureGroup1(Arrays.asList(a), false);
		LotteryScoreInfo score = new LotteryScoreInfo(a);
		// Score cells become two-digit codes, home goals first, so win cell 0 is 10; the draw and
		// lose other-score cells are written 99 and 09.
		score.setStatus(0, 0); // 1:0
		score.setStatus(1, 4); // draw other
		score.setStatus(2, 12); // lose other
		ScoreHelper.saveScoreInfo(score);
		JSONObject order = decrypt(new ScorePayRequest(data.getScoreInfoMap(), request(2, 203, "score", "1"))
				.buildPayload());
		assertEquals("[10,99,09]", codes(order, "a", "score"));
		assertEquals(1, order.getInt("selected_tab"));

		// Half/full rows 0 to 8 run from win-win to lose-lose; rows 0 and 8 give 33 and 00.
		LotteryHalfInfo half = new LotteryHalfInfo(a);
		half.setStatus(0); // win-win
		half.setStatus(8); // lose-lose
		HalfPlayStore.addHalfPlay(half);
		order = decrypt(new HalfPayRequest(data.getHalfInfoMap(), request(2, 205, "half_aud", "1")).buildPayload());
		assertEquals("[33,00]", codes(order, "a", "half_aud"));
		// Goals bits are written unchanged, so 0 and 7 come back as 0 and 7.
		MixPlayStatusHelper.setMixPlayStatus(a, 0);
		MixPlayStatusHelper.setMixPlayStatus(a, 7);
		order = decrypt(new GoalsPayRequest(data.getGoalsInfoMap(), request(2, 204, "goals", "1")).buildPayload());
		assertEquals("[0,7]", codes(order, "a", "goals"));

		XSHApplication.danType = 3;
		data.setMixtureGroup3(Arrays.asList(b), false);
		LotterySFCInfo sfc = new LotterySFCInfo(b);
		sfc.setStatus(0); // home by 1-5
		sfc.setStatus(1 + 6); // SfcDialog's guest row 1: guest by 6-10
		SfcPlayStore.addSfcPlay(sfc);
		order = decrypt(new SfcPayRequest(data.getSfcInfoMap(), request(4, 402, "jclq_sfc", "2")).buildPayload());
		// SfcDialog rows are written as bit + 1: bit 0 gives 1 and bit 7 gives 8; danType 3 leaves
		// selected_tab at 0.
		assertEquals("[1,8]", codes(order, "b", "jclq_sfc"));
		assertEquals(0, order.getInt("selected_tab"));
		PlayStatusHelper.setPlayStatus(b, 0); // over
		order = decrypt(new DxfPayRequest(data.getDxfPassInfoMap(), request(4, 403, "jclq_dxf", "2")).buildPayload());
		// Over, dxf bit 0, is written as 1; under, bit 1, is written as 2 in the merged test.
		assertEquals("[1]", codes(order, "b", "jclq_dxf"));
	}

	@Test
	public void mergedOrdersReadEachPlaysPicks() throws Exception {
		XSHApplication.danType = 0;
		data.setMixtureGroup1(Arrays.asList(a), false);
		MixturePassStatusB.setPlayStatus(a, 3); // plain home win
		MixPlayStatusHelper.setMixPlayStatus(a, 7); // 7+ goals
		LotteryScoreInfo score = new LotteryScoreInfo(a);
		score.setStatus(0, 2); // 2:1
		ScoreHelper.saveScoreInfo(score);
		// The aggregator gathers each match's picks across plays into LotteryAllInfo entries; they
		// must be put into the all-info map before AllPayRequest reads it.
		for (LotteryAllInfo merged : GameInfoAggregator.collectSelectedLotteries()) {
			data.putAllInfoEntry(merged);
		}
		JSONObject order = decrypt(new AllPayRequest(data.getAllInfoMap(), request(2, 210, "all", "1")).buildPayload());
		assertEquals("[3]", codes(order, "a", "spf"));
		assertEquals("[7]", codes(order, "a", "goals"));
		assertEquals("[21]", codes(order, "a", "score"));
		// Only plays with picks appear in a merged order, so this match has no rqspf key.
		assertFalse(order.getJSONObject("event").getJSONObject("a").has("rqspf"));

		XSHApplication.danType = 3;
		data.setMixtureGroup3(Arrays.asList(b), false);
		MixturePassStatusE.setPlayStatus(b, 1); // handicap guest win
		PlayStatusHelper.setPlayStatus(b, 1); // under
		LotterySFCInfo sfc = new LotterySFCInfo(b);
		// Row 11, the last guest margin row, is written as 12.
		sfc.setStatus(11);
		SfcPlayStore.addSfcPlay(sfc);
		for (LotteryBasketBallAllInfo merged : BasketballAggregator.collectBasketballSelections()) {
			data.putBasketballAllInfoEntry(merged);
		}
		order = decrypt(new BasketballAllPayRequest(data.getBasketballAllInfoMap(), request(4, 404, "jclq_hh", "2"))
				.buildPayload());
		// Handicap guest win, bit 1, is code 0, and under, dxf bit 1, is code 2.
		assertEquals("[0]", codes(order, "b", "jclq_rfsf"));
		assertEquals("[12]", codes(order, "b", "jclq_sfc"));
		assertEquals("[2]", codes(order, "b", "jclq_dxf"));
	}

	@Test
	public void guessWinOrderIsOneSingleBetPerTeam() throws Exception {
		GuessWinResponse response = new GuessWinResponse();
		// Two teams are selected, each in its own event, w1 and w2.
		for (int i = 1; i <= 2; i++) {
			GuessWinResponse.WinInfo team = response.new WinInfo();
			team.event_id = "w" + i;
			team.team_id = "t" + i;
			team.bonus = "5.0";
			GuessWinSelection.setGuessWinSelected(team, true);
		}
		JSONObject order = decrypt(new GuessWinOrderBuilder(data.getGuessWinInfoMap(), request(2, 208, "winner", null))
				.build());
		// Each event carries its selected team_id as its winner code.
		assertEquals("[t1]", codes(order, "w1", "winner"));
		assertEquals("[t2]", codes(order, "w2", "winner"));
		// Each team is a single bet: chuan is [1] even though the request passed no chuan.
		assertEquals("[1] winner 208 1", order.getJSONArray("chuan").toString().replace("\"", "") + " "
				+ order.getString("method") + " " + order.getInt("lottery_sub_type") + " " + order.getInt("selected_tab"));
	}
}
