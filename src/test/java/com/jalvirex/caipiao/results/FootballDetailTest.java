/*
 * Logs a user in, opens the first match two days back through Screens.openFirstMatch, and checks
 * the finished-match header and the five tab titles. It walks each tab: the data tab and its full
 * standings, the analysis tab (adding an analysis, voting on it, adding a note and publishing a
 * fourth-category entry), and the odds tab's overlay and company choice. It then checks the
 * situation tab's lists and the news list. The two team names are taken from the header and reused
 * in the data and ranking checks.
 */
package com.jalvirex.caipiao.results;

import static com.jalvirex.caipiao.results.Screens.dump;
import static com.jalvirex.caipiao.results.Screens.tab;
import static com.jalvirex.caipiao.testing.AppDriver.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.jalvirex.caipiao.R;
import com.jalvirex.caipiao.testing.AppDriver;
import com.jalvirex.caipiao.testing.StubBackend;
import com.jalvirex.caipiao.testing.TestUser;
import com.jalvirex.caipiao.ui.AddAnalysisActivity;
import com.jalvirex.caipiao.ui.AddNoteActivity;
import com.jalvirex.caipiao.ui.LeagueRankingAcivity;
import com.jalvirex.caipiao.ui.MainFragmentActivity;
import com.jalvirex.caipiao.ui.MatchDetailFragmentActivity;
import com.jalvirex.caipiao.ui.OddSetActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The football match detail (job 2), opened from a schedule row: header and each tab the stand-in names. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp")
public class FootballDetailTest {

	/**
	 * The rule gives each test a fresh StubBackend; TestUser.login below logs in against it.
	 */
	@Rule
	public StubBackend backend = new StubBackend();

	@Test
	public void headerAndEachTab() throws Exception {
		MainFragmentActivity main = AppDriver.start();
		TestUser.login(backend, main, "13900004444");
		MatchDetailFragmentActivity detail = Screens.openFirstMatch(main, -2, MatchDetailFragmentActivity.class);
		String header = Screens.texts(detail, R.id.match_detail_title_hn, R.id.match_detail_title_score, R.id.match_detail_title_state,
				R.id.match_detail_title_vn);
		// Team names must hold no spaces, which the next line relies on.
		assertTrue(header, header.matches("\\S+ \\d+:\\d+ 完场 \\S+"));
		// The greedy " .* " spans from the first space to the last, so "A 2:1 完场 B" becomes "A|B".
		String teams = header.replaceAll(" .* ", "|");
		assertEquals("数据 分析 赔率 赛况 资讯", Screens.texts(detail, R.id.match_detail_class1_tv, R.id.match_detail_class2_tv,
				R.id.match_detail_class3_tv, R.id.match_detail_class4_tv, R.id.match_detail_class5_tv));

		// data: tables, head-to-head, form, next matches; the table opens the full standings
		View data = tab(detail, R.id.match_detail_class1);
		String shown = dump(data);
		// The team pair must follow the table, form and next-matches titles directly, in
		// home-then-away order.
		for (String part : new String[] {"联赛积分排名|" + teams + "|总|", "|交往战绩|", "|近期战绩|" + teams + "|", "|未来三场|" + teams + "|"}) {
			assertTrue(part, shown.contains(part));
		}
		tap(data.findViewById(R.id.scoreboard2));
		LeagueRankingAcivity ranking = AppDriver.next(detail, LeagueRankingAcivity.class);
		AppDriver.wait(1);
		shown = dump(ranking.getWindow().getDecorView());
		// split("\\|") takes back the two names: index 0 is home, index 1 is away.
		assertTrue(shown, shown.contains("|" + teams.split("\\|")[0] + "|") && shown.contains("|" + teams.split("\\|")[1] + "|"));
		ranking.finish();

		// analysis: one added through the dialog, pointed up and down, a note added (the list reloads from the stand-in)
		View analysis = tab(detail, R.id.match_detail_class2);
		// Opens the add dialog; its btn_h button leads on to AddAnalysisActivity.
		tap(analysis.findViewById(R.id.match_detail_class3_add));
		tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_h));
		AddAnalysisActivity add = AppDriver.next(detail, AddAnalysisActivity.class);
		AppDriver.type(add, R.id.et_content, "海港主场稳");
		tap(add, R.id.title_right_layout);
		// Submitting finishes the activity; the wait then lets the analysis list reload.
		assertTrue(add.isFinishing());
		AppDriver.wait(1);
		// The new entry starts with three counters at 0, followed by the poster's name and the
		// text.
		assertTrue(dump(analysis).contains("|0|0|0|球迷4444|海港主场稳|"));
		// One tap each on up and down, so the first two counters below go from 0 to 1.
		tap(analysis.findViewById(R.id.point_up_num_layout));
		tap(analysis.findViewById(R.id.point_down_num_layout));
		tap(analysis.findViewById(R.id.match_detail_class3_addnote));
		AddNoteActivity note = AppDriver.next(detail, AddNoteActivity.class);
		AppDriver.type(note, R.id.et_content, "看好主队");
		tap(note, R.id.title_right_layout);
		assertTrue(note.isFinishing());
		AppDriver.wait(1);
		shown = dump(analysis);
		// The note and the updated counts 1|1|0 must both show after the reload.
		assertTrue(shown, shown.contains("|笔记|看好主队|") && shown.contains("|1|1|0|球迷4444|海港主场稳|"));
		// the fourth category the screen offers (其他) is published too
		tap(analysis.findViewById(R.id.match_detail_class3_add));
		tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_h));
		add = AppDriver.next(detail, AddAnalysisActivity.class);
		// The four category radio buttons, in this order; rb_4 is the fourth.
		assertEquals("实力分析 数据分析 往绩近况 其他", Screens.texts(add, R.id.rb_1, R.id.rb_2, R.id.rb_3, R.id.rb_4));
		tap(add, R.id.rb_4);
		AppDriver.type(add, R.id.et_content, "雨战难踢");
		tap(add, R.id.title_right_layout);
		assertTrue(add.isFinishing());

		// odds: euro, asian and over/under lists; a row opens the history overlay, whose 设置 picks the companies shown
		View odds = tab(detail, R.id.match_detail_class3);
		shown = dump(odds);
		assertTrue(shown, shown.matches(".*\\|欧赔\\|.*\\|亚赔\\|.*\\|大小球\\|.*"));
		ListView euro = odds.findViewById(R.id.match_detail_odd1_lv1);
		int companies = euro.getAdapter().getCount();
		String first = AppDriver.text(euro.getChildAt(0), R.id.match_detail_odd_tv);
		tap(euro.getChildAt(0).findViewById(R.id.match_detail_odd_item));
		AppDriver.wait(1);
		View overlay = detail.findViewById(R.id.odd_detail);
		ListView history = overlay.findViewById(R.id.odd_detail_lv2);
		assertTrue(overlay.isShown());
		// The overlay's history for the tapped company must hold exactly six rows.
		assertEquals(6, history.getAdapter().getCount());
		tap(overlay.findViewById(R.id.match_detail_odd1_set));
		OddSetActivity set = AppDriver.next(detail, OddSetActivity.class);
		assertEquals("欧赔公司", Screens.texts(set, R.id.title_content));
		// Tapping the first company's checkbox toggles it off.
		tap(((ListView) set.findViewById(R.id.odd_set_lv)).getChildAt(0).findViewById(R.id.odd_set_cbox));
		tap(set, R.id.odd_set_ok);
		Thread.sleep(300); // the choice is saved in a thread
		// Delivers the setting screen's result to the detail, which reloads the odds list.
		AppDriver.returnResult(detail, set);
		AppDriver.wait(1);
		assertEquals(companies - 1, euro.getAdapter().getCount());
		assertFalse(dump(euro).contains(first));
		// Back press closes the overlay; the detail stays open for the remaining tabs.
		detail.onBackPressed();
		assertFalse(overlay.isShown());

		// situation: events, line-ups, stats; news
		View situation = tab(detail, R.id.match_detail_class4);
		assertTrue(((ListView) situation.findViewById(R.id.match_detail_squad2_lv1)).getAdapter().getCount() > 0);
		// The line-up list must hold exactly two groups.
		assertEquals(2, ((ExpandableListView) situation.findViewById(R.id.match_detail_squad1_lv1)).getExpandableListAdapter().getGroupCount());
		assertTrue(dump(situation.findViewById(R.id.match_detail_squad3_lv1)).contains("|射门|"));
		// The news tab's list must hold at least one item.
		assertTrue(((ListView) tab(detail, R.id.match_detail_class5).findViewById(R.id.match_detail_class1_content)).getAdapter().getCount() > 0);
	}
}
