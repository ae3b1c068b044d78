/*
 * Robolectric tests of the app's start. launch() clears static state, waits for the football list
 * and the splash, and returns the MainFragmentActivity it opens. start() reads the tab bar, the
 * buy tab's pages and the match rows from the views, prints them, and checks the matches against
 * the backend's football.json. The other test clicks each tab, logging in when the me tab opens
 * the login screen. runStartedServices creates the started services and keeps them in the services
 * map, which leave() uses after each test to stop push.
 */
package com.jalvirex.caipiao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalvirex.caipiao.commons.util.TabStateStore;
import com.jalvirex.caipiao.core.UserSession;
import com.jalvirex.caipiao.core.XSHApplication;
import com.jalvirex.caipiao.module.ConfigurationService;
import com.jalvirex.caipiao.operation.OperationDataManager;
import com.jalvirex.caipiao.push.Pushservice;
import com.jalvirex.caipiao.testing.StubBackend;
import com.jalvirex.caipiao.testing.TestUser;
import com.jalvirex.caipiao.ui.DaySchedulePagerFragment;
import com.jalvirex.caipiao.ui.LoadingActivity;
import com.jalvirex.caipiao.ui.LoginActivity;
import com.jalvirex.caipiao.ui.MainFragmentActivity;
import com.jalvirex.caipiao.ui.MainTicketFragment;
import com.jalvirex.caipiao.ui.MyFragment;
import com.jalvirex.caipiao.ui.RoomChatFragment;
import com.jalvirex.caipiao.ui.SquareFragment;

import java.io.FileReader;
import java.net.ConnectException;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The app's start, with Robolectric as its host: the launcher opens the splash (LoadingActivity),
 * which opens the main screen; start() prints what that screen shows. Run with the backend stand-in
 * in-process and the push broker (stubs/mosquitto.conf) up; without the broker push stays off.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp")
public class AppStart {

	/**
	 * A new rule instance per test. TestUser.login is also given it to register users.
	 */
	@Rule
	public StubBackend backend = new StubBackend();

	/**
	 * One controller per service class, so a second start command reaches the already created
	 * instance. leave() finds the push controller here.
	 */
	private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();

	@Test
	public void start() throws Exception {
		// launch() resets the statics and shows the main screen. runStartedServices then runs the
		// push and configuration services that the start requested, so pushState() can find push's
		// log lines.
		MainFragmentActivity main = launch();
		runStartedServices();
		// A tab counts as selected when its text colour equals color_bottom_green. After launch
		// the buy tab is shown as "[购彩]".
		int green = main.getResources().getColor(R.color.color_bottom_green);
		StringBuilder out = new StringBuilder("main screen: MainFragmentActivity\ntab bar ([] = selected):");
		List<String> tabs = new ArrayList<>();
		for (int id : new int[] {R.id.goucai_tv, R.id.kaijiang_tv, R.id.square_tv, R.id.room_tv, R.id.account_tv}) {
			TextView tab = main.findViewById(id);
			tabs.add(tab.getCurrentTextColor() == green ? "[" + tab.getText() + "]" : tab.getText().toString());
		}
		out.append(" ").append(String.join(" ", tabs));
		View buy = MainTicketFragment.instance.getView();
		out.append("\nbuy tab ").append(texts(buy, R.id.title_content)[0]).append(", pages:");
		List<String> pages = new ArrayList<>();
		GridView grid = buy.findViewById(R.id.ticket_type);
		for (int i = 0; i < grid.getChildCount(); i++) {
			TextView page = grid.getChildAt(i).findViewById(R.id.common_textview);
			// Robolectric's drawable shadow keeps the resource id the background was created from;
			// main_title_o_shap marks the selected page.
			boolean selected = shadowOf(page.getBackground()).getCreatedFromResId() == R.drawable.main_title_o_shap;
			pages.add(selected ? "[" + page.getText() + "]" : page.getText().toString());
		}
		out.append(" ").append(String.join(" ", pages));
		List<String[]> matches = new ArrayList<>();
		// Only the page at the pager's current scroll position is read, so rows from the other
		// pages are not mixed in.
		ExpandableListView list = shownPage(buy).findViewById(android.R.id.list);
		// getChildCount counts rows that are laid out, not every adapter row, so the tall 1280 dp
		// screen in @Config decides how many matches are read.
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			// Group headers and match rows share one list; each is recognised by the id it holds,
			// and a row with neither is skipped.
			if (row.findViewById(R.id.group_text) != null) {
				out.append("\n").append(texts(row, R.id.group_text)[0]);
			} else if (row.findViewById(R.id.lottery_home_team_name) != null) {
				// Indexes: 0–1 number and pass name, 2–3 teams, 4–6 plain win/draw/loss odds, 7–8
				// home and guest handicap views, 9–11 handicap odds. Views that are not shown give
				// "".
				String[] m = texts(row, R.id.lottery_game_tv1, R.id.lottery_pass_name, R.id.lottery_home_team_name,
						R.id.lottery_guest_team_name, R.id.lottery_home_team_no_ball_odds_left,
						R.id.lottery_flat_team_no_ball_odds_left, R.id.lottery_guest_team_no_ball_odds_left,
						R.id.lottery_home_team_ball_odds_image, R.id.lottery_guest_team_ball_odds_image,
						R.id.lottery_home_team_ball_odds_left, R.id.lottery_flat_team_ball_odds_left,
						R.id.lottery_guest_team_ball_odds_left);
				matches.add(m);
				// The first shown handicap view picks the side: m[7] "-1" gives "主让-1", otherwise
				// m[8] gives "客让…", and with neither the handicap is "0".
				String handicap = !m[7].isEmpty() ? "主让" + m[7] : !m[8].isEmpty() ? "客让" + m[8] : "0";
				out.append(String.format("\n  %s %s  %s vs %s  胜平负 %s %s %s  让球(%s) %s %s %s", m[0], m[1], m[2], m[3], m[4],
						m[5], m[6], handicap, m[9], m[10], m[11]));
			}
		}
		out.append("\nbottom bar: ").append(String.join(" ", texts(buy, R.id.main_select_game_num_center,
				R.id.main_select_game_num_center_1, R.id.main_select_lottery_ok)));
		// pushState waits up to about 5 s (100 tries of 50 ms) for a result line in the push
		// service's log.
		String push = pushState();
		out.append("\npush: ").append(push);
		System.out.println(out);

		assertEquals("[购彩] 比分 广场 聊天室 我的", String.join(" ", tabs));
		assertEquals("[混合过关] 总进球 半全场 比分 猜冠军", String.join(" ", pages));
		assertTrue(matches.size() > 1);
		// Whether a socket to the session's publish address connects decides which push result is
		// expected. A refused connection raises ConnectException and expects the failure text;
		// try-with-resources closes the socket either way.
		try (Socket broker = new Socket(UserSession.getPublishIp(), UserSession.getPublishPort())) {
			assertTrue(push, push.startsWith("connected")); // a broker is up: push is connected to it
		} catch (ConnectException e) {
			assertTrue(push, push.startsWith("could not connect"));
		}
		// every match listed is one of the stand-in's jingcai matches, with its odds
		JsonObject data = JsonParser.parseReader(new FileReader("stubs/server/data/football.json")).getAsJsonObject();
		// Maps team name to team id. Each team is an array with the id at 0 and the name at 1; a
		// name found in two leagues keeps the id read last.
		Map<String, String> teamIds = new HashMap<>();
		for (JsonElement league : data.getAsJsonArray("leagues")) {
			for (JsonElement t : league.getAsJsonObject().getAsJsonArray("teams")) {
				teamIds.put(t.getAsJsonArray().get(1).getAsString(), t.getAsJsonArray().get(0).getAsString());
			}
		}
		for (String[] m : matches) {
			// A rank is stripped first: "[3]Home" loses its leading bracket and "Away[5]" its
			// trailing one. An unknown name maps to null, no entry then matches, and the assert
			// fails.
			String home = teamIds.get(m[2].replaceAll("^\\[\\d+\\]", "")), away = teamIds.get(m[3].replaceAll("\\[\\d+\\]$", ""));
			boolean found = false;
			for (JsonElement e : data.getAsJsonArray("matches")) {
				JsonArray a = e.getAsJsonArray();
				// An entry counts when its index 4 holds the home id, index 5 the away id and
				// index 6 contains "j"; |= keeps found true once any entry matches.
				found |= a.get(4).getAsString().equals(home) && a.get(5).getAsString().equals(away)
						&& a.get(6).getAsString().contains("j");
			}
			assertTrue(m[2] + " vs " + m[3], found);
			// The first plain odds and the first handicap odds must parse above 1. An empty text
			// from a hidden view throws NumberFormatException and fails the test.
			assertTrue(Double.parseDouble(m[4]) > 1 && Double.parseDouble(m[9]) > 1);
		}
	}

	@Test
	public void eachTabShowsItsScreenTheMeTabAfterLogin() throws Exception {
		MainFragmentActivity main = launch();
		// Clicked in this order from the buy tab shown after launch, so after click i currentTab
		// is (i + 1) % 5: 1, 2, 3, 4, and finally 0 for the buy tab.
		int[] tabs = {R.id.kaijiang_layout, R.id.square_layout, R.id.room_layout, R.id.account_layout, R.id.goucai_layout};
		Class<?>[] screens = {DaySchedulePagerFragment.class, SquareFragment.class, RoomChatFragment.class, MyFragment.class,
				MainTicketFragment.class};
		for (int i = 0; i < tabs.length; i++) {
			main.findViewById(tabs[i]).performClick();
			// One second of looper time lets the click's fragment change and any activity start be
			// processed before the checks.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			if (screens[i] == MyFragment.class) {
				// logged out, the me tab opens the login screen first; logging in there opens the tab
				Intent intent = shadowOf(main).getNextStartedActivity();
				assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
				// Still 3, the room tab: the me tab becomes current only after the login succeeds.
				assertEquals(3, main.currentTab);
				LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
				// Registers the number with the backend, so the screen's own login below with
				// password secret1 has an account to use.
				TestUser.login(backend, login, "13900002222");
				UserSession.clearUserData(); // registered; the login is the screen's
				((EditText) login.findViewById(R.id.login_edittext_phone)).setText("13900002222");
				((EditText) login.findViewById(R.id.login_edittext_password)).setText("secret1");
				login.findViewById(R.id.login_btn).performClick();
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
				// The login screen finishing after the click is what shows that the login went
				// through.
				assertTrue(login.isFinishing());
			}
			List<Class<?>> shown = new ArrayList<>();
			// Exactly one visible fragment is expected, the screen of the tab just clicked.
			for (Fragment f : main.getSupportFragmentManager().getFragments()) {
				if (f.isVisible()) {
					shown.add(f.getClass());
				}
			}
			assertEquals(Collections.singletonList(screens[i]), shown);
			assertEquals((i + 1) % 5, main.currentTab);
		}
	}

	/**
	 * Launches the app as the launcher does, runs the splash to its end and opens the screen it
	 * starts.
	 */
	MainFragmentActivity launch() throws Exception {
		// a first start, logged out: the app's statics outlive a test in this JVM
		UserSession.clearUserData();
		// Resets the foreground flag, which, like the session, may be left set by an earlier test
		// in this JVM.
		TabStateStore.setForeground(false);
		// danType 0 also keeps OrderTask's single-pass flag at 0 unless singlePassMode is 1.
		XSHApplication.danType = 0;
		ShadowEnvironment.setIsExternalStorageLegacy(true); // as a device keeps it for an app that targets SDK 22
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), LoadingActivity.class);
		// setup() takes the splash through create, start and resume.
		LoadingActivity splash = Robolectric.buildActivity(LoadingActivity.class, launcher).setup().get();
		// the football list loads in a thread while the splash shows
		for (int i = 0; i < 200 && OperationDataManager.getInstance().getLoadState() != OperationDataManager.LoadState.LOADEND; i++) {
			Thread.sleep(50);
			StubBackend.idle();
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // run(): once more in 1 s
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // run(): gotoMain()
		assertTrue(splash.isFinishing());
		// Pops the intent the splash started; null means it opened no screen.
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertNotNull("the splash opened no screen", next);
		assertEquals(MainFragmentActivity.class.getName(), next.getComponent().getClassName());
		// The main screen is built from the splash's own intent, so it gets the same extras.
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class, next).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return main;
	}

	/** The user leaves the app (APartentActivity.onStop): push disconnects, so no client outlives the test. */
	@After
	public void leave() throws InterruptedException {
		// Present only when runStartedServices created push during this test.
		ServiceController<? extends Service> push = services.get(Pushservice.class);
		if (push != null) {
			// Stopping can queue a service start, which runStartedServices delivers to the
			// existing controller.
			Pushservice.stopPushServiceNoRestart(RuntimeEnvironment.getApplication());
			runStartedServices();
			// Waits up to about 5 s (100 × 50 ms) for the service to stop itself, since its client
			// works in another thread. The test ends either way.
			for (int i = 0; i < 100 && !shadowOf(push.get()).isStoppedBySelf(); i++) {
				Thread.sleep(50);
			}
		}
	}

	/** What the host does with startService: creates each service once and hands it each command. */
	void runStartedServices() {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent;
		// Drains the intents Robolectric records for startService, including any queued while an
		// earlier one was handled.
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			Class<? extends Service> cls = null;
			try {
				cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
			} catch (ClassNotFoundException e) {
				// A started intent that names a class not on the classpath fails the test.
				throw new AssertionError(e);
			}
			if (cls != Pushservice.class && cls != ConfigurationService.class) {
				continue; // ServiceOne restarts push when the system kills it: nothing is killed here
			}
			ServiceController<? extends Service> controller = services.get(cls);
			if (controller == null) {
				// Each class is created only once; later intents go to the same instance.
				services.put(cls, controller = Robolectric.buildService(cls, intent).create());
			}
			// Each command is delivered with flags 0 and start id 1.
			controller.withIntent(intent).startCommand(0, 1);
			// Lets the backend serve the calls this command made before the next intent is taken.
			StubBackend.idle();
		}
	}

	/** The push service's connection to the broker, from its own log (it connects in a thread). */
	static String pushState() throws InterruptedException {
		String broker = "tcp://" + UserSession.getPublishIp() + ":" + UserSession.getPublishPort();
		for (int i = 0; i < 100; i++) {
			// The whole Pushservice log is scanned again each round, and the first success or
			// failure line found decides the result.
			for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Pushservice")) {
				if (item.msg.startsWith("成功连接")) {
					return "connected to the broker at " + broker;
				} else if (item.msg.startsWith("连接异常")) {
					return "could not connect to the broker at " + broker + ", the app runs without push";
				}
			}
			Thread.sleep(50);
		}
		// Reached when neither line appears within about 5 s. Since this text starts with neither
		// expected prefix, start() then fails its push assert.
		return "not started";
	}

	/** The buy tab's pager page now on screen. */
	static View shownPage(View buy) {
		ViewPager pager = buy.findViewById(R.id.vPager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			// The page whose left edge equals the pager's scroll offset is the one on screen; with
			// scrollX 0 that is the first page.
			if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
				return pager.getChildAt(i);
			}
		}
		throw new AssertionError("no page on screen");
	}

	/** The texts of the views shown under root with these ids ("" for one not shown). */
	static String[] texts(View root, int... ids) {
		String[] t = new String[ids.length];
		for (int i = 0; i < ids.length; i++) {
			View v = root.findViewById(ids[i]);
			// A missing view, or one hidden itself or through a parent, gives "", so callers can
			// test isEmpty(). A shown view that is not a TextView throws ClassCastException.
			t[i] = v == null || !v.isShown() ? "" : ((TextView) v).getText().toString();
		}
		return t;
	}
}
