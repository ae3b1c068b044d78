/*
 * Walks the basketball match detail from the main screen: results tab, basketball chosen in the
 * play-type dialog, then the next day's first match. It checks the header and tab titles, and the
 * situation tab's quarter headings. In the odds tab, a row opens the history overlay, and
 * unticking the first company in OddBasketballSetActivity removes that company from the list. The
 * data tab's sections are checked, and a form row opens a finished match in another detail
 * activity. Views are compared through Screens.dump text, which the patterns read as pieces
 * separated by "|".
 */
package com.jalvirex.caipiao.results;

import static com.jalvirex.caipiao.results.Screens.dump;
import static com.jalvirex.caipiao.results.Screens.tab;
import static com.jalvirex.caipiao.testing.AppDriver.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.jalvirex.caipiao.R;
import com.jalvirex.caipiao.testing.AppDriver;
import com.jalvirex.caipiao.testing.StubBackend;
import com.jalvirex.caipiao.ui.MainFragmentActivity;
import com.jalvirex.caipiao.ui.MatchBasketballDetailFragmentActivity;
import com.jalvirex.caipiao.ui.OddBasketballSetActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The basketball match detail (job 4): data, odds with its overlay and company choice, situation. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp")
public class BasketballDetailTest {

	/**
	 * The rule gives each test a fresh StubBackend, which serves the data the detail screens load.
	 */
	@Rule
	public StubBackend backend = new StubBackend();

	@Test
	public void dataOddsSituation() throws Exception {
		MainFragmentActivity main = AppDriver.start();
		tap(main, R.id.kaijiang_layout);
		// Opens the play-type dialog; the next line picks its basketball entry.
		Screens.tapIn(Screens.results(main), R.id.title_left_layout1);
		tap(ShadowDialog.getLatestDialog().findViewById(R.id.basketball));
		// Steps the day page one day forward, so the first match has not started yet.
		Screens.tapIn(Screens.results(main), R.id.titile_right_button);
		AppDriver.wait(1);
		Screens.touch(Screens.firstMatch(main)); // tomorrow's first match
		// AppDriver.next returns the activity that main started, which here must be the basketball
		// detail.
		MatchBasketballDetailFragmentActivity detail = AppDriver.next(main, MatchBasketballDetailFragmentActivity.class);
		assertEquals("0:0 未开赛 数据 赔率 赛况", Screens.texts(detail, R.id.match_detail_title_score, R.id.match_detail_title_state,
				R.id.match_detail_class1_tv, R.id.match_detail_class2_tv, R.id.match_detail_class3_tv));

		// situation of the match not started: the quarters with no scores yet
		String situation = dump(tab(detail, R.id.match_detail_class3));
		// matches() must cover the whole dump, so it has to begin with the quarter headings and 加时
		// in this order.
		assertTrue(situation, situation.matches("\\|1\\|2\\|3\\|4\\|加时\\|.*"));

		// odds: a row opens the history overlay, whose 设置 picks the companies shown
		View odds = tab(detail, R.id.match_detail_class2);
		String shown = dump(odds);
		assertTrue(shown, shown.matches(".*\\|欧赔\\|.*\\|亚赔\\|.*\\|大小球\\|.*"));
		ListView euro = odds.findViewById(R.id.match_detail_odd1_lv1);
		// The company count before any choice; after one company is unticked, the list must be
		// exactly one shorter.
		int companies = euro.getAdapter().getCount();
		// Kept so the test can later check that this company's name has left the list.
		String first = AppDriver.text(euro.getChildAt(0), R.id.match_detail_odd_tv);
		tap(euro.getChildAt(0).findViewById(R.id.match_detail_odd_item));
		AppDriver.wait(1);
		View overlay = detail.findViewById(R.id.odd_detail);
		assertTrue(overlay.isShown());
		// The overlay's history list for the tapped company must hold exactly six rows.
		assertEquals(6, ((ListView) overlay.findViewById(R.id.odd_detail_lv2)).getAdapter().getCount());
		tap(overlay.findViewById(R.id.match_detail_odd1_set));
		OddBasketballSetActivity set = AppDriver.next(detail, OddBasketballSetActivity.class);
		assertEquals("欧赔公司", Screens.texts(set, R.id.title_content));
		// Tapping the first company's checkbox toggles it off.
		tap(((ListView) set.findViewById(R.id.odd_set_lv)).getChildAt(0).findViewById(R.id.odd_set_cbox));
		tap(set, R.id.odd_set_ok);
		Thread.sleep(300); // the choice is saved in a thread
		// Hands the setting screen's result back to the detail, which then reloads its odds list.
		AppDriver.returnResult(detail, set);
		AppDriver.wait(1);
		assertEquals(companies - 1, euro.getAdapter().getCount());
		assertFalse(dump(euro).contains(first));
		// Back press here closes the overlay; the detail stays open, since its tabs are still used
		// below.
		detail.onBackPressed();
		assertFalse(overlay.isShown());

		// data; a form row opens that (finished) match in the same screen, whose situation shows its quarters and stats
		View data = tab(detail, R.id.match_detail_class1);
		shown = dump(data);
		// Each section title must appear somewhere in the data tab's dump, in any order.
		for (String part : new String[] {"|联赛积分排名|", "|联赛盘路走势|", "|交往战绩|", "|近期战绩|"}) {
			assertTrue(part, shown.contains(part));
		}
		// The first row of the match_detail_date4_lv1 list opens that match in a new activity of
		// the same class.
		tap(((ListView) data.findViewById(R.id.match_detail_date4_lv1)).getChildAt(0).findViewById(R.id.layout));
		MatchBasketballDetailFragmentActivity lib = AppDriver.next(detail, MatchBasketballDetailFragmentActivity.class);
		assertEquals("完场", Screens.texts(lib, R.id.match_detail_title_state));
		shown = dump(tab(lib, R.id.match_detail_class3));
		// A finished match's situation adds the 球队数据 and 投篮 sections after the quarter headings.
		assertTrue(shown, shown.matches("\\|1\\|2\\|3\\|4\\|加时\\|.*\\|球队数据\\|.*\\|投篮\\|.*"));
	}
}
