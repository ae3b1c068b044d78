package com.jalvirex.caipiao.results;

import static com.jalvirex.caipiao.testing.AppDriver.tap;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalvirex.caipiao.R;
import com.jalvirex.caipiao.response.ScheduleBasketball;
import com.jalvirex.caipiao.response.ScheduleResponse;
import com.jalvirex.caipiao.testing.AppDriver;
import com.jalvirex.caipiao.testing.StubBackend;
import com.jalvirex.caipiao.ui.DaySchedulePagerFragment;
import com.jalvirex.caipiao.ui.MainFragmentActivity;

import java.io.FileReader;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

/** What the results tests share: reaching a match from the results tab, reading what a screen shows. */
final class Screens {

	private Screens() {
	}

	/** The results tab (jingcai), the page days away from today, its first match opened by a touch. */
	static <T extends Activity> T openFirstMatch(MainFragmentActivity main, int days, Class<T> detail) {
		tap(main, R.id.kaijiang_layout);
		for (int i = 0; i < Math.abs(days); i++) {
			tapIn(results(main), days < 0 ? R.id.titile_left_button : R.id.titile_right_button);
		}
		AppDriver.wait(1);
		touch(firstMatch(main));
		T screen = AppDriver.next(main, detail);
		AppDriver.wait(1);
		return screen;
	}

	/** Taps a tab of a match detail and returns its page. */
	static View tab(Activity detail, int tab) {
		tap(detail, tab);
		AppDriver.wait(1);
		ViewPager pager = detail.findViewById(R.id.vPager);
		return ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
	}

	/** A finger down and up on a row (the schedule rows open their match on touch). */
	static void touch(View row) {
		long t = SystemClock.uptimeMillis();
		row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		row.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
		StubBackend.idle();
	}

	static String texts(Activity screen, int... ids) {
		StringBuilder sb = new StringBuilder();
		for (int id : ids) {
			sb.append(sb.length() == 0 ? "" : " ").append(AppDriver.text(screen.getWindow().getDecorView(), id));
		}
		return sb.toString();
	}

	/** The texts shown under a view, in order, each followed by '|'. */
	static String dump(View v) {
		StringBuilder sb = new StringBuilder();
		dump(v, sb);
		return sb.toString();
	}

	private static void dump(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			sb.append(((TextView) v).getText()).append('|');
		} else if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				dump(g.getChildAt(i), sb);
			}
		}
	}

	static void tapIn(Fragment f, int id) {
		AppDriver.tap(f.getView().findViewById(id));
	}

	static DaySchedulePagerFragment results(MainFragmentActivity main) {
		return (DaySchedulePagerFragment) main.getSupportFragmentManager().findFragmentByTag("game");
	}

	/** The list of the day page on screen. */
	static ExpandableListView list(MainFragmentActivity main) {
		for (Fragment f : results(main).getChildFragmentManager().getFragments()) {
			if (f.getUserVisibleHint() && f.getView() != null) {
				return f.getView().findViewById(R.id.expandable_list).findViewById(android.R.id.list);
			}
		}
		throw new AssertionError("no day page on screen");
	}

	static View firstMatch(MainFragmentActivity main) {
		ExpandableListView l = list(main);
		for (int i = 0; i < l.getChildCount(); i++) {
			if (l.getChildAt(i).findViewById(R.id.care_layout) != null) {
				return l.getChildAt(i);
			}
		}
		throw new AssertionError("no match shown");
	}

	/** "league home-away" of every match the day page lists. */
	static TreeSet<String> shown(MainFragmentActivity main) {
		TreeSet<String> out = new TreeSet<>();
		ExpandableListAdapter a = list(main).getExpandableListAdapter();
		for (int g = 0; g < a.getGroupCount(); g++) {
			for (int c = 0; c < a.getChildrenCount(g); c++) {
				Object o = a.getChild(g, c);
				if (o instanceof ScheduleBasketball) {
					ScheduleBasketball b = (ScheduleBasketball) o;
					out.add(b.league_name + " " + b.home_name + "-" + b.away_name);
				} else {
					ScheduleResponse.MessageRes.Schedule s = (ScheduleResponse.MessageRes.Schedule) o;
					out.add(s.league_short_name + " " + s.hn + "-" + s.vn);
				}
			}
		}
		return out;
	}

	/** "league home-away" of the stand-in's matches of a day (offset from today) with a flag (j jingcai, b beidan). */
	static TreeSet<String> standIn(String sport, int day, String flag) throws Exception {
		JsonObject data = JsonParser.parseReader(new FileReader("stubs/server/data/" + sport + ".json")).getAsJsonObject();
		Map<String, String> names = new HashMap<>();
		for (JsonElement league : data.getAsJsonArray("leagues")) {
			JsonObject lg = league.getAsJsonObject();
			names.put("l" + lg.get("id").getAsString(), lg.get("short").getAsString());
			for (JsonElement t : lg.getAsJsonArray("teams")) {
				names.put(t.getAsJsonArray().get(0).getAsString(), t.getAsJsonArray().get(1).getAsString());
			}
		}
		TreeSet<String> out = new TreeSet<>();
		for (JsonElement e : data.getAsJsonArray("matches")) {
			JsonArray m = e.getAsJsonArray();
			if (m.get(2).getAsInt() == day && m.get(6).getAsString().contains(flag)) {
				out.add(names.get("l" + m.get(1).getAsString()) + " " + names.get(m.get(4).getAsString()) + "-" + names.get(m.get(5).getAsString()));
			}
		}
		return out;
	}
}
