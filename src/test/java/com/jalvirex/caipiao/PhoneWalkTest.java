package com.jalvirex.caipiao;

import static com.jalvirex.caipiao.testing.AppDriver.next;
import static com.jalvirex.caipiao.testing.AppDriver.statusBar;
import static com.jalvirex.caipiao.testing.AppDriver.text;
import static com.jalvirex.caipiao.testing.AppDriver.touch;
import static com.jalvirex.caipiao.testing.AppDriver.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalvirex.caipiao.core.UserSession;
import com.jalvirex.caipiao.testing.AppDriver;
import com.jalvirex.caipiao.testing.StubBackend;
import com.jalvirex.caipiao.testing.TestUser;
import com.jalvirex.caipiao.ui.DaySchedulePagerFragment;
import com.jalvirex.caipiao.ui.LoginActivity;
import com.jalvirex.caipiao.ui.LotterySelectActivity;
import com.jalvirex.caipiao.ui.MainFragmentActivity;
import com.jalvirex.caipiao.ui.MainTicketFragment;
import com.jalvirex.caipiao.ui.MatchDetailFragmentActivity;
import com.jalvirex.caipiao.ui.MyLotteryActivity;
import com.jalvirex.caipiao.ui.RoomUnionNewDetailActivity;
import com.jalvirex.caipiao.wxapi.WXEntryActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The ways in from the start on a phone of 360 by 740 dp, drawn as the device draws: each control is touched
 * where it shows, and must be there, not 0 px and on the screen, and do what it does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneWalkTest {

	@Rule
	public StubBackend backend = new StubBackend();

	@Test
	public void eachWayInFromTheStartIsTouchable() throws Exception {
		MainFragmentActivity main = AppDriver.start();
		statusBar(main);

		// buy: a pick on two matches, then the slip
		View buy = MainTicketFragment.instance.getView();
		ExpandableListView matches = AppStart.shownPage(buy).findViewById(android.R.id.list);
		int picked = 0;
		for (int i = 0; i < matches.getChildCount() && picked < 2; i++) {
			View odds = matches.getChildAt(i).findViewById(R.id.lottery_home_team_no_ball_odds);
			if (odds != null) {
				touch(odds);
				assertEquals("已选择" + ++picked + "场", text(buy, R.id.main_select_game_num_center));
			}
		}
		touch(buy.findViewById(R.id.main_select_lottery_ok));
		leave(main, next(main, LotterySelectActivity.class), R.id.title_left_layout);

		// results: the next day, then its first match
		touch(main.findViewById(R.id.kaijiang_layout));
		DaySchedulePagerFragment results = (DaySchedulePagerFragment) main.getSupportFragmentManager().findFragmentByTag("game");
		String today = text(results.getView(), R.id.title_content);
		touch(results.getView().findViewById(R.id.titile_right_button));
		AppDriver.frames(main); // the pager scrolls to the day
		assertNotEquals(today, text(results.getView(), R.id.title_content));
		touch(row(dayList(results), R.id.care_layout)); // a match row opens on touch
		leave(main, next(main, MatchDetailFragmentActivity.class), R.id.titile_left_button);

		// the square: an item opens its page
		touch(main.findViewById(R.id.square_layout));
		AppDriver.wait(1);
		ListView feed = ((PullToRefreshListView) shownTab(main).findViewById(R.id.mylottery_userinfo_order_list1)).getRefreshableView();
		touch(feed.getChildAt(feed.getHeaderViewsCount()));
		leave(main, next(main, WXEntryActivity.class), R.id.title_left_layout);

		// rooms: a union room's information
		touch(main.findViewById(R.id.room_layout));
		AppDriver.wait(1);
		ListView rooms = ((PullToRefreshListView) shownTab(main).findViewById(R.id.mylottery_userinfo_order_list1)).getRefreshableView();
		touch(row(rooms, R.id.layout).findViewById(R.id.layout));
		leave(main, next(main, RoomUnionNewDetailActivity.class), R.id.title_left_layout);

		// me: the login screen, then the account and its orders
		TestUser.login(backend, main, "13900009001");
		UserSession.clearUserData(); // registered; the login is the screen's
		touch(main.findViewById(R.id.account_layout));
		LoginActivity login = next(main, LoginActivity.class);
		statusBar(login);
		type(login, R.id.login_edittext_phone, "13900009001");
		type(login, R.id.login_edittext_password, "secret1");
		touch(login.findViewById(R.id.login_btn));
		assertTrue(login.isFinishing());
		AppDriver.back(main);
		touch(shownTab(main).findViewById(R.id.my_lottre));
		leave(main, next(main, MyLotteryActivity.class), R.id.title_left_layout);
	}

	/** A screen opened from the main one, drawn below the status bar: its back control closes it. */
	private static void leave(MainFragmentActivity main, Activity screen, int back) {
		statusBar(screen);
		touch(screen.findViewById(back));
		assertTrue(screen.isFinishing());
		AppDriver.back(main);
	}

	/** The view of the main screen's tab on show. */
	private static View shownTab(MainFragmentActivity main) {
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f.isVisible()) {
				return f.getView();
			}
		}
		throw new AssertionError("no tab shown");
	}

	/** The list of the results page on screen. */
	private static ViewGroup dayList(DaySchedulePagerFragment results) {
		for (Fragment f : results.getChildFragmentManager().getFragments()) {
			if (f.getUserVisibleHint() && f.getView() != null) {
				return f.getView().findViewById(R.id.expandable_list).findViewById(android.R.id.list);
			}
		}
		throw new AssertionError("no day page on screen");
	}

	/** The first row of a list that holds a view with this id. */
	private static View row(ViewGroup list, int id) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (list.getChildAt(i).findViewById(id) != null) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row with " + list.getResources().getResourceEntryName(id));
	}
}
