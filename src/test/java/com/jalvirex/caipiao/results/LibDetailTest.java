/*
 * Opens the next day's first match, finds the first clickable row of the form list in its data
 * tab, and splits that row's dump into fields. Tapping the row opens
 * MatchDetailLibFragmentActivity, whose header must be built from those fields. Each of its five
 * tabs must then show its expected text.
 */
package com.jalvirex.caipiao.results;

import static com.jalvirex.caipiao.results.Screens.dump;
import static com.jalvirex.caipiao.results.Screens.tab;
import static com.jalvirex.caipiao.testing.AppDriver.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.jalvirex.caipiao.R;
import com.jalvirex.caipiao.testing.AppDriver;
import com.jalvirex.caipiao.testing.StubBackend;
import com.jalvirex.caipiao.ui.MainFragmentActivity;
import com.jalvirex.caipiao.ui.MatchDetailFragmentActivity;
import com.jalvirex.caipiao.ui.MatchDetailLibFragmentActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The library match detail (job 3), opened from a form row of a match's data tab. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp")
public class LibDetailTest {

	@Rule
	public StubBackend backend = new StubBackend();

	@Test
	public void fromAFormRow() throws Exception {
		MainFragmentActivity main = AppDriver.start();
		MatchDetailFragmentActivity detail = Screens.openFirstMatch(main, 1, MatchDetailFragmentActivity.class);
		View data = tab(detail, R.id.match_detail_class1);
		ListView form = data.findViewById(R.id.match_detail_date4_lv2);
		// The loop runs from the last row to the first, overwriting only when a row is clickable,
		// so the lowest clickable index wins: with rows 1 and 3 clickable, row 3 is kept first,
		// then replaced by row 1.
		View played = null; // the first form row linked to a match the stand-in holds
		for (int i = form.getChildCount() - 1; i >= 0; i--) {
			played = form.getChildAt(i).findViewById(R.id.layout).isClickable() ? form.getChildAt(i) : played;
		}
		// Indices 2, 3 and 4 are used below as home, away and score.
		String[] row = dump(played).split("\\|"); // time, league, home, away, score, ...
		tap(played.findViewById(R.id.layout));
		MatchDetailLibFragmentActivity lib = AppDriver.next(detail, MatchDetailLibFragmentActivity.class);
		AppDriver.wait(1);
		// The row writes the score with '-', and the header uses ':', so "2-1" must show as "2:1",
		// with state 完场.
		assertEquals(row[2] + " " + row[4].replace('-', ':') + " 完场 " + row[3], Screens.texts(lib, R.id.match_detail_title_hn,
				R.id.match_detail_title_score, R.id.match_detail_title_state, R.id.match_detail_title_vn));
		String[] expect = {"联赛积分排名|" + row[2] + "|" + row[3] + "|", "实力分析|", "|欧赔|", "|技术统计|", "|资讯|"};
		int[] tabs = {R.id.match_detail_class1, R.id.match_detail_class2, R.id.match_detail_class3, R.id.match_detail_class4, R.id.match_detail_class5};
		// expect[i] pairs with tabs[i] by index; both arrays hold five entries.
		for (int i = 0; i < tabs.length; i++) {
			String shown = dump(tab(lib, tabs[i]));
			assertTrue(shown, shown.contains(expect[i]));
		}
	}
}
