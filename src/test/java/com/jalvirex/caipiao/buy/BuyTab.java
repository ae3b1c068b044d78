package com.jalvirex.caipiao.buy;

import static com.jalvirex.caipiao.testing.AppDriver.dialogButton;
import static com.jalvirex.caipiao.testing.AppDriver.dialogMessage;
import static com.jalvirex.caipiao.testing.AppDriver.tap;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalvirex.caipiao.R;
import com.jalvirex.caipiao.commons.util.ShaiInfoStore;
import com.jalvirex.caipiao.core.UserSession;
import com.jalvirex.caipiao.operation.OperationDataManager;
import com.jalvirex.caipiao.request.MyLotteryRequest;
import com.jalvirex.caipiao.response.LoginResponse;
import com.jalvirex.caipiao.response.MyLotteryResponse;
import com.jalvirex.caipiao.response.MixturePassResponse.GameInfo;
import com.jalvirex.caipiao.response.MyLotteryResponse.OrderLotteryInfo;
import com.jalvirex.caipiao.response.OrderStakeDetailResponse;
import com.jalvirex.caipiao.task.MyLotteryTask;
import com.jalvirex.caipiao.task.OrderStakeDetailTask;
import com.jalvirex.caipiao.task.UserInfoTask;
import com.jalvirex.caipiao.testing.AppDriver;
import com.jalvirex.caipiao.testing.BetFixtures;
import com.jalvirex.caipiao.testing.StubBackend;
import com.jalvirex.caipiao.testing.TestUser;
import com.jalvirex.caipiao.ui.MainFragmentActivity;
import com.jalvirex.caipiao.ui.MainTicketFragment;
import com.jalvirex.caipiao.ui.MyLotteryActivity;

import java.util.ArrayList;
import java.util.List;

/** The buy tab as a user drives it from the app's start, logged in as a new user (the stand-in gives 10 yuan). */
final class BuyTab {

	final MainFragmentActivity main;

	private BuyTab(MainFragmentActivity main) {
		this.main = main;
	}

	static BuyTab start(StubBackend backend, String phone) throws Exception {
		BetFixtures.reset(); // no picks, filter or order left by earlier tests (statics)
		ShaiInfoStore.clearShaiData();
		OperationDataManager.getInstance().setOrderStakeDetail(null);
		MainFragmentActivity main = AppDriver.start();
		TestUser.login(backend, main, phone);
		return new BuyTab(main);
	}

	View view(int id) {
		return MainTicketFragment.instance.getView().findViewById(id);
	}

	String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	/** Picks a lottery family in LotteryOptionsDialog (R.id.hun_he, dan_chang, basketball). */
	void family(int id) {
		tap(view(R.id.title_left_layout1));
		tap(AppDriver.dialog().findViewById(id));
		AppDriver.wait(1);
	}

	/** Taps a play type in the sub-type grid. */
	void play(String name) {
		GridView grid = (GridView) view(R.id.ticket_type);
		for (int i = 0; i < grid.getChildCount(); i++) {
			if (name.equals(((TextView) grid.getChildAt(i).findViewById(R.id.common_textview)).getText().toString())) {
				grid.performItemClick(grid.getChildAt(i), i, i);
				AppDriver.wait(1);
				return;
			}
		}
		throw new AssertionError("no play type " + name);
	}

	/** The list of the pager page on screen. */
	ExpandableListView list() {
		for (Fragment f : MainTicketFragment.instance.getChildFragmentManager().getFragments()) {
			if (f.getUserVisibleHint() && f.getView() != null) {
				return (ExpandableListView) f.getView().findViewById(android.R.id.list);
			}
		}
		throw new AssertionError("no page on screen");
	}

	/** The page's n-th match (or guess-win team) row, scrolled onto the screen. */
	View row(int n) {
		ExpandableListView list = list();
		int g = 0;
		for (; n >= list.getExpandableListAdapter().getChildrenCount(g); g++) {
			n -= list.getExpandableListAdapter().getChildrenCount(g);
		}
		int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, n));
		list.setSelection(flat);
		AppDriver.wait(1);
		return list.getChildAt(flat - list.getFirstVisiblePosition());
	}

	/** The match a row of the page shows. */
	GameInfo game(View row) {
		ExpandableListView list = list();
		long pos = list.getExpandableListPosition(list.getFirstVisiblePosition() + list.indexOfChild(row));
		return (GameInfo) list.getExpandableListAdapter().getChild(ExpandableListView.getPackedPositionGroup(pos),
				ExpandableListView.getPackedPositionChild(pos));
	}

	/** Every match the page lists. */
	List<GameInfo> games() {
		ExpandableListAdapter page = list().getExpandableListAdapter();
		List<GameInfo> games = new ArrayList<>();
		for (int g = 0; g < page.getGroupCount(); g++) {
			for (int c = 0; c < page.getChildrenCount(g); c++) {
				games.add((GameInfo) page.getChild(g, c));
			}
		}
		return games;
	}

	/** Taps a view in rows from..to-1 of the page; returns their matches. */
	List<GameInfo> pick(int id, int from, int to) {
		List<GameInfo> games = new ArrayList<>();
		for (int i = from; i < to; i++) {
			View row = row(i);
			games.add(game(row));
			tap(row.findViewById(id));
		}
		return games;
	}

	/** Taps the bottom bar's confirm and opens the bet slip it starts. */
	<T extends Activity> T confirm(Class<T> slip) {
		tap(view(R.id.main_select_lottery_ok));
		return AppDriver.next(main, slip);
	}

	/** Pays the slip's order from the balance and opens the order list it goes to; returns the order's stake detail. */
	static OrderStakeDetailResponse.OrderStakeDetail pay(Activity slip) {
		tap(slip.findViewById(R.id.lottery_select_result_pay_button));
		assertEquals(slip.getString(R.string.lottery_select_order_successfully), dialogMessage());
		dialogButton(R.id.button2);
		assertEquals("下单成功", AppDriver.toast());
		MyLotteryActivity orders = AppDriver.next(slip, MyLotteryActivity.class); // lists it first
		View all = AppDriver.shownPage((ViewPager) orders.findViewById(R.id.vPager));
		return stake(orders, ((OrderLotteryInfo) AppDriver.rows(all, R.id.mylottery_userinfo_order_list1).get(0)).order_id);
	}

	/** The user's latest order's stake detail (the order list through the app's task). */
	static OrderStakeDetailResponse.OrderStakeDetail lastOrder(Activity screen) {
		MyLotteryResponse[] r = new MyLotteryResponse[1];
		new MyLotteryTask(screen, false) {
			@Override
			protected void onSuccess(MyLotteryResponse response) {
				r[0] = response;
			}
		}.execute(new MyLotteryRequest(1, null, null));
		StubBackend.idle();
		return stake(screen, r[0].data.rows.get(0).order_id);
	}

	/** An order's stake detail as the stand-in keeps it, through the order page's own task. */
	static OrderStakeDetailResponse.OrderStakeDetail stake(Activity screen, String orderId) {
		OrderStakeDetailResponse[] r = new OrderStakeDetailResponse[1];
		new OrderStakeDetailTask(screen, false, UserSession.getUserId(), orderId) {
			@Override
			protected void onSuccess(OrderStakeDetailResponse response) {
				r[0] = response;
			}
		}.execute();
		StubBackend.idle();
		return r[0].data.get(0);
	}

	/** The picks an order holds for a match, as the stand-in keeps them ("" when it holds none), with its sub-type and passes. */
	static String bet(OrderStakeDetailResponse.OrderStakeDetail order, String eventId) {
		String bet = "";
		for (OrderStakeDetailResponse.OrderEvent e : order.event) {
			bet += e.id.equals(eventId) ? new Gson().toJson(e.bet) : "";
		}
		return order.lottery_sub_type + " " + order.chuan + " " + bet;
	}

	static double balance(Activity screen) {
		LoginResponse[] r = new LoginResponse[1];
		new UserInfoTask(screen, false) {
			@Override
			protected void onSuccess(LoginResponse response) {
				r[0] = response;
			}
		}.execute();
		StubBackend.idle();
		return Double.parseDouble(r[0].data.get(0).master_balance) + Double.parseDouble(r[0].data.get(0).slave_balance);
	}
}
