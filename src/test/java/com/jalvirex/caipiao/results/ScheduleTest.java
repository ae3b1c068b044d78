/*
 * Checks the results tab's day schedule from the app's start against what Screens.standIn gives
 * for a sport, day offset and play type. It steps days (one forward, then three back to offset -2)
 * and checks that finished rows show 完 and a score. It cycles the play types, checking beidan
 * numbering, then unticks a league in the filter drawer. Finally it follows a match while logged
 * out and again while logged in. Day reloads come from tapping forward then back, and each step
 * relies on the state the previous one left.
 */
package com.jalvirex.caipiao.results;

import static com.jalvirex.caipiao.results.Screens.firstMatch;
import static com.jalvirex.caipiao.results.Screens.list;
import static com.jalvirex.caipiao.results.Screens.results;
import static com.jalvirex.caipiao.results.Screens.shown;
import static com.jalvirex.caipiao.results.Screens.standIn;
import static com.jalvirex.caipiao.results.Screens.tapIn;
import static com.jalvirex.caipiao.testing.AppDriver.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.jalvirex.caipiao.R;
import com.jalvirex.caipiao.testing.AppDriver;
import com.jalvirex.caipiao.testing.StubBackend;
import com.jalvirex.caipiao.ui.LoginActivity;
import com.jalvirex.caipiao.ui.MainFragmentActivity;

import java.util.TreeSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The results tab's day schedule (job 1), from the app's start. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp")
public class ScheduleTest {

	/**
	 * The rule gives each test a fresh StubBackend; the login and follows below are kept by it.
	 */
	@Rule
	public StubBackend backend = new StubBackend();

	@Test
	public void daysPlayTypesLeagueFilterAndFollow() throws Exception {
		MainFragmentActivity main = AppDriver.start();
		tap(main, R.id.kaijiang_layout);
		AppDriver.wait(1);
		assertEquals(standIn("football", 0, "j"), shown(main));
		tapIn(results(main), R.id.titile_right_button);
		AppDriver.wait(1);
		// The right title button moved one day forward, to offset 1.
		assertEquals(standIn("football", 1, "j"), shown(main));
		for (int i = 0; i < 3; i++) {
			tapIn(results(main), R.id.titile_left_button);
		}
		AppDriver.wait(1);
		// Three steps back from offset 1 land on offset -2.
		assertEquals(standIn("football", -2, "j"), shown(main));
		// that day's matches are over: each row shows 完 and its final score
		ExpandableListView list = list(main);
		View row = list.getChildAt(1);
		assertEquals("完", AppDriver.text(row, R.id.home_schedule_child_state));
		assertTrue(AppDriver.text(row, R.id.schedule_score).matches("\\d+:\\d+"));

		// play types: beidan, basketball, back to jingcai (the tab is rebuilt on today)
		String[] types = {"dan_chang", "basketball", "hun_he"};
		// Rows of expect pair with types by index: beidan keeps football with "b", basketball uses
		// "j", hun_he goes back to football with "j".
		String[][] expect = {{"football", "b"}, {"basketball", "j"}, {"football", "j"}};
		for (int i = 0; i < types.length; i++) {
			tapIn(results(main), R.id.title_left_layout1);
			// getIdentifier turns the id name into its resource id at run time.
			tap(ShadowDialog.getLatestDialog().findViewById(main.getResources().getIdentifier(types[i], "id", main.getPackageName())));
			AppDriver.wait(1);
			// The type name is the failure message, so a mismatch shows which play type failed.
			assertEquals(types[i], standIn(expect[i][0], 0, expect[i][1]), shown(main));
			if (i == 0) { // every row of the beidan list carries its beidan number: the day's 001, 002, ...
				// TreeSets sort and drop duplicates, so two rows with the same number make the
				// sets differ in size.
				TreeSet<String> numbers = new TreeSet<>(), beidan = new TreeSet<>();
				ExpandableListAdapter day = list(main).getExpandableListAdapter();
				for (int g = 0; g < day.getGroupCount(); g++) {
					for (int c = 0; c < day.getChildrenCount(g); c++) { // each row as the list draws it
						// getChildView with no recycled view builds each row, including rows off
						// screen.
						numbers.add(AppDriver.text(day.getChildView(g, c, false, null, list(main)), R.id.home_schedule_child_event_no));
						// Grows by one per row: three rows give 001, 002, 003.
						beidan.add(String.format("%03d", beidan.size() + 1));
					}
				}
				assertEquals(beidan, numbers);
			}
		}

		// the league filter: unticking a league hides its matches
		tapIn(results(main), R.id.shai);
		AppDriver.frames(main); // the drawer slides in
		ListView leagues = results(main).getView().findViewById(R.id.left_drawer);
		String league = AppDriver.text(leagues.getChildAt(0), R.id.name);
		TreeSet<String> rest = new TreeSet<>();
		for (String m : shown(main)) {
			// Keeps the entries of shown() that do not start with the league name and a space;
			// these must be all that stays after unticking.
			if (!m.startsWith(league + " ")) {
				rest.add(m);
			}
		}
		tap(leagues.getChildAt(0).findViewById(R.id.name));
		assertEquals(rest, shown(main));
		// Ticks the league again to restore the full list; the next line closes the drawer.
		tap(leagues.getChildAt(0).findViewById(R.id.name));
		tapIn(results(main), R.id.drawLayout_shai);

		// follow: logged out the star asks for a login; logged in the match moves to 我的关注, as the stand-in keeps it
		tap(firstMatch(main).findViewById(R.id.care_layout));
		LoginActivity login = AppDriver.next(main, LoginActivity.class);
		AppDriver.logIn(backend, login, "13900003333");
		View star = firstMatch(main);
		String match = AppDriver.text(star, R.id.home_schedule_child_h_name);
		tap(star.findViewById(R.id.care_layout));
		// Forward then back reloads the same day, so the group list is rebuilt with the new
		// follow.
		tapIn(results(main), R.id.titile_right_button);
		tapIn(results(main), R.id.titile_left_button);
		AppDriver.wait(1);
		// After one follow, the first group is 我的关注 with exactly one match.
		assertEquals("我的关注 1场", AppDriver.text(list(main).getChildAt(0), R.id.group_text));
		star = list(main).getChildAt(1);
		assertEquals(match, AppDriver.text(star, R.id.home_schedule_child_h_name));
		assertTrue(((CheckBox) star.findViewById(R.id.home_schedule_child_care)).isChecked());
		// Unfollows; after the reload, the first group must no longer be 我的关注.
		tap(star.findViewById(R.id.care_layout));
		tapIn(results(main), R.id.titile_right_button);
		tapIn(results(main), R.id.titile_left_button);
		AppDriver.wait(1);
		assertFalse(AppDriver.text(list(main).getChildAt(0), R.id.group_text).startsWith("我的关注"));
	}
}
