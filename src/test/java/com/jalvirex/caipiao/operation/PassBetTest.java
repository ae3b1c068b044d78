package com.jalvirex.caipiao.operation;

import static com.jalvirex.caipiao.testing.BetFixtures.game;
import static org.junit.Assert.assertArrayEquals;

import com.jalvirex.caipiao.core.XSHApplication;
import com.jalvirex.caipiao.operation.entity.DanStatus.LotteryDanStatus;
import com.jalvirex.caipiao.operation.entity.LotteryAllInfo;
import com.jalvirex.caipiao.operation.entity.LotteryBasketBallAllInfo;
import com.jalvirex.caipiao.operation.entity.LotteryChuan;
import com.jalvirex.caipiao.operation.entity.LotteryHalfInfo;
import com.jalvirex.caipiao.operation.entity.LotteryInfo;
import com.jalvirex.caipiao.operation.entity.LotterySFCInfo;
import com.jalvirex.caipiao.operation.entity.LotteryScoreInfo;
import com.jalvirex.caipiao.response.GuessWinResponse;
import com.jalvirex.caipiao.response.MixturePassResponse.GameInfo;
import com.jalvirex.caipiao.testing.BetFixtures;
import com.jalvirex.caipiao.testing.StubBackend;

import java.util.Arrays;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Bet count and odds range as the select screens get them from the calc tasks: {count, min, max}.
 * Picks go in through the pages' own stores; pass buttons set the chuan bit the screens set.
 */
@RunWith(RobolectricTestRunner.class)
public class PassBetTest {

	private OperationDataManager data;
	private double[] got;
	private final OperationCallback callback = new OperationCallback() {
		@Override
		public void onCodeReceived(int code) {
			got[0] = code;
		}

		@Override
		public void onOddsReceived(double[] odds) {
			got[1] = odds[0];
			got[2] = odds[1];
		}
	};

	@Before
	public void setUp() {
		BetFixtures.reset();
		data = OperationDataManager.getInstance();
	}

	/** Pass button "n in 1" as the screens map it: bit n - 2 + base (base 1 where singles are allowed). */
	private static LotteryChuan tap(LotteryChuan chuan, int n, int base) {
		chuan.setChuan(n - 2 + base);
		return chuan;
	}

	/** Starts a calc task as the screens do; what its callback delivered: {count, min, max}. */
	private double[] delivered(Runnable start) {
		got = new double[3];
		start.run();
		StubBackend.idle();
		return got;
	}

	private double[] calc(Map<String, ? extends LotteryInfo> picks, LotteryChuan chuan) {
		ChuanCalcTask task = new ChuanCalcTask(picks, chuan);
		task.setCallback(callback);
		return delivered(task::start);
	}

	private double[] score(LotteryChuan chuan) {
		ScoreChuanCalcTask task = new ScoreChuanCalcTask(data.getScoreInfoMap(), chuan);
		task.setCallback(callback);
		return delivered(task::start);
	}

	private static void assertBets(double count, double min, double max, double[] got) {
		assertArrayEquals(new double[] {count, min, max}, got, 1e-9);
	}

	/** A football match whose handicap odds (home, draw, away) are h, d, a. */
	private static GameInfo football(String id, String h, String d, String a) {
		GameInfo g = game(id);
		g.rqspf = h + ",40," + d + ",30," + a + ",30,-1,1";
		return g;
	}

	private static void pick(GameInfo g, int... bits) {
		for (int bit : bits) {
			MixturePassStatusB.setPlayStatus(g, bit);
		}
	}

	/** Half/full rows as the half/full dialog toggles them. */
	private static LotteryHalfInfo half(GameInfo g, int... rows) {
		LotteryHalfInfo half = new LotteryHalfInfo(g);
		for (int row : rows) {
			half.setStatus(row);
		}
		return half;
	}

	/** Home margin rows (bits 0-5) as SfcDialog toggles them. */
	private static LotterySFCInfo sfc(GameInfo g, int... rows) {
		LotterySFCInfo sfc = new LotterySFCInfo(g);
		for (int row : rows) {
			sfc.setStatus(row);
		}
		return sfc;
	}

	/** Score cells as the score dialog saves them: {tab, cell} pairs, tab 0 win, 1 draw, 2 lose. */
	private static void scores(GameInfo g, int... tabCells) {
		LotteryScoreInfo s = new LotteryScoreInfo(g);
		for (int i = 0; i < tabCells.length; i += 2) {
			s.setStatus(tabCells[i], tabCells[i + 1]);
		}
		ScoreHelper.saveScoreInfo(s);
	}

	@Test
	public void footballSingleTwoInOneAndMixedPasses() {
		XSHApplication.danType = 1;
		GameInfo a = football("a", "1.50", "2.00", "4.00"), b = football("b", "1.20", "2.50", "3.00");
		data.setMixtureGroup1(Arrays.asList(a, b), false);
		pick(a, 0, 1);
		pick(b, 0, 1, 2);
		LotteryChuan chuan = tap(new LotteryChuan(), 2, 1);
		assertBets(6, 1.8, 6.0, calc(data.getMixturePassInfoMap1(), chuan));
		assertBets(11, 1.2, 11.0, calc(data.getMixturePassInfoMap1(), tap(chuan, 1, 1)));
		assertBets(5, 1.2, 5.0, calc(data.getMixturePassInfoMap1(), tap(chuan, 2, 1)));
	}

	@Test
	public void danJoinsEveryCombination() {
		XSHApplication.danType = 0;
		GameInfo dan = football("a", "1.50", "2.00", "4.00"), b = football("b", "1.80", "3.30", "4.00"),
				c = football("c", "1.20", "2.50", "6.00");
		data.setMixtureGroup1(Arrays.asList(dan, b, c), false);
		pick(dan, 0, 1);
		pick(b, 0);
		pick(c, 0, 1);
		MixturePassStatusB.setDanStatus(dan, LotteryDanStatus.CHECKED);
		LotteryChuan chuan = tap(new LotteryChuan(), 3, 0);
		assertBets(4, 3.24, 9.0, calc(data.getMixturePassInfoMap1(), chuan));
		// 2 in 1: the dan with b or with c: 2 x (1 + 2) bets, 1.5 x 1.2, 2.0 x (1.8 + 2.5)
		assertBets(6, 1.8, 8.6, calc(data.getMixturePassInfoMap1(), tap(tap(chuan, 3, 0), 2, 0)));
	}

	@Test
	public void passSmallerThanTheMatchCountReadsTheCombinationFiles() {
		XSHApplication.danType = 0;
		GameInfo a = football("a", "1.50", "2.00", "9.00"), b = football("b", "3.00", "3.00", "3.00"),
				c = football("c", "1.60", "3.00", "5.00"), d = football("d", "2.50", "3.00", "2.80");
		data.setMixtureGroup1(Arrays.asList(a, b, c, d), false);
		pick(a, 0, 1);
		pick(b, 0);
		pick(c, 0);
		pick(d, 0);
		// 4-2.txt; picks 2,1,1,1 and best odds 2.0, 3.0, 1.6, 2.5 over the 6 pairs: bets 3x2 + 3x1,
		// max 6 + 3.2 + 5 + 4.8 + 7.5 + 4, min 1.5 x 1.6
		LotteryChuan chuan = tap(new LotteryChuan(), 2, 0);
		assertBets(9, 2.4, 30.5, calc(data.getMixturePassInfoMap1(), chuan));
		// plus 3 in 1 from the complement 4-1.txt: 7 bets, max 9.6 + 15 + 8 + 12
		assertBets(16, 2.4, 75.1, calc(data.getMixturePassInfoMap1(), tap(chuan, 3, 0)));
	}

	/** Two matches per play type: odds field k pays k + 2; match 1 has two picks, match 2 one. */
	@Test
	public void twoInOneForEachPlayType() {
		GameInfo f1 = game("f1"), f2 = game("f2"), d1 = game("d1"), d2 = game("d2"), b1 = game("b1"),
				b2 = game("b2");
		StringBuilder odds = new StringBuilder("2");
		for (int k = 3; k <= 32; k++) {
			odds.append(',').append(k);
		}
		for (GameInfo g : new GameInfo[] {f1, f2, d1, d2, b1, b2}) {
			g.spf = g.goals = g.half_aud = g.rfsf = g.sf = g.sfc = g.dxf = odds.toString();
		}
		data.setMixtureGroup1(Arrays.asList(f1, f2), false);
		data.setMixtureGroup2(Arrays.asList(d1, d2), false);
		data.setMixtureGroup3(Arrays.asList(b1, b2), false);

		XSHApplication.danType = 0;
		MixPlayStatusHelper.setMixPlayStatus(f1, 0);
		MixPlayStatusHelper.setMixPlayStatus(f1, 1);
		MixPlayStatusHelper.setMixPlayStatus(f2, 2);
		assertBets(2, 8, 12, calc(data.getGoalsInfoMap(), tap(new LotteryChuan(), 2, 0)));
		HalfPlayStore.addHalfPlay(half(f1, 0, 1));
		HalfPlayStore.addHalfPlay(half(f2, 2));
		assertBets(2, 8, 12, calc(data.getHalfInfoMap(), tap(new LotteryChuan(), 2, 0)));
		// merged 210: f1 has 4 picks, best 3 + 3; f2 has 2, best 4 + 4
		for (LotteryAllInfo merged : GameInfoAggregator.collectSelectedLotteries()) {
			data.putAllInfoEntry(merged);
		}
		assertBets(8, 8, 48, calc(data.getAllInfoMap(), tap(new LotteryChuan(), 2, 0)));

		XSHApplication.danType = 2; // beidan reads spf fields 0-2 for bits 0-2
		MixturePassStatusD.setPlayStatus(d1, 0);
		MixturePassStatusD.setPlayStatus(d1, 1);
		MixturePassStatusD.setPlayStatus(d2, 2);
		assertBets(2, 8, 12, calc(data.getMixturePassInfoMap2(), tap(new LotteryChuan(), 2, 1)));

		XSHApplication.danType = 3; // basketball: bits 0-1 rfsf fields 0-1, bits 2-3 sf fields 0-1
		MixturePassStatusE.setPlayStatus(b1, 0);
		MixturePassStatusE.setPlayStatus(b1, 1);
		MixturePassStatusE.setPlayStatus(b2, 3);
		assertBets(2, 6, 9, calc(data.getMixturePassInfoMap3(), tap(new LotteryChuan(), 2, 0)));
		SfcPlayStore.addSfcPlay(sfc(b1, 0, 1));
		SfcPlayStore.addSfcPlay(sfc(b2, 2));
		assertBets(2, 8, 12, calc(data.getSfcInfoMap(), tap(new LotteryChuan(), 2, 0)));
		PlayStatusHelper.setPlayStatus(b1, 0);
		PlayStatusHelper.setPlayStatus(b1, 1);
		PlayStatusHelper.setPlayStatus(b2, 1);
		assertBets(2, 6, 9, calc(data.getDxfPassInfoMap(), tap(new LotteryChuan(), 2, 0)));
		// merged 404: b1 has 6 picks, best 3 + 3 + 3; b2 has 3, lowest 3, best 3 + 4 + 3
		for (LotteryBasketBallAllInfo merged : BasketballAggregator.collectBasketballSelections()) {
			data.putBasketballAllInfoEntry(merged);
		}
		assertBets(18, 6, 90, calc(data.getBasketballAllInfoMap(), tap(new LotteryChuan(), 2, 0)));
	}

	@Test
	public void scorePassesWithAndWithoutDan() {
		// score odds: win 1:0 6.0, win 2:1 8.0, draw 0:0 9.0, draw 1:1 4.0, lose 0:1 7.5, others 30
		String[] odds = new String[31];
		Arrays.fill(odds, "30");
		odds[0] = "6.0";
		odds[2] = "8.0";
		odds[13] = "9.0";
		odds[14] = "4.0";
		odds[18] = "7.5";
		GameInfo a = game("a"), b = game("b"), dan = game("c");
		a.score = b.score = dan.score = String.join(",", odds);
		data.setMixtureGroup1(Arrays.asList(a, b, dan), false);
		scores(a, 0, 0, 0, 2);
		scores(b, 1, 0, 2, 0);
		// a: 6.0 / 8.0, b: 7.5 / 9.0; singles 2 + 2 bets paying up to 8 + 9, doubles 2 x 2 up to 72
		LotteryChuan chuan = tap(tap(new LotteryChuan(), 1, 1), 2, 1);
		assertBets(8, 6.0, 89.0, score(chuan));

		scores(dan, 1, 1);
		ScoreHelper.setDanStatus(dan, LotteryDanStatus.CHECKED);
		// 2 in 1 with the dan (4.0): dan+a, dan+b: 2 + 2 bets, min 4 x 6.0, max 4 x (8 + 9)
		assertBets(4, 24.0, 68.0, score(tap(chuan, 1, 1)));
	}

	@Test
	public void guessWinCountsTheTeamsAndSpansTheirBonuses() {
		GuessWinResponse response = new GuessWinResponse();
		String[] bonus = {"1.5", "3.0", "2.2", "9.9"};
		GuessWinResponse.WinInfo team = null;
		for (int i = 0; i < bonus.length; i++) {
			team = response.new WinInfo();
			team.event_id = "w" + i;
			team.team_id = "t" + i;
			team.bonus = bonus[i];
			GuessWinSelection.setGuessWinSelected(team, true);
		}
		GuessWinSelection.setGuessWinSelected(team, false);
		GuessWinTask task = new GuessWinTask(data.getGuessWinInfoMap());
		task.setListener(callback);
		assertBets(3, 1.5, 3.0, delivered(() -> task.execute()));
	}
}
