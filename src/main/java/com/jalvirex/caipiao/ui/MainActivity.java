/*
 * Drives the home screen that lists matches for each lottery sub-type code in a ViewPager, one
 * fragment per code, and hands the user's picks on to a select activity or, for code 208, straight
 * to payment. Sub-type codes come from LotteryTypeStore or, when it returns null, from resource
 * arrays. setupPages builds pageHolders from those codes, and refreshAllLists walks the same codes
 * to refresh each fragment. Loading runs through response tasks and uiHandler messages handled in
 * onHandleMessage: message 7 routes pendingType to a layout message, and message 9 polls the
 * LotteryCache load state every 5 ms. Selections live in LotteryCache and the static caches, and
 * the static XSHApplication.appEnvironment and retryCount are both read and rewritten by
 * updateLotteryTitle, refreshTabView and requiredCount, so the order in which these run changes
 * the outcome.
 */
package com.jalvirex.caipiao.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;
import com.jalvirex.caipiao.PullRefreshListener;
import com.jalvirex.caipiao.PullToRefreshView;
import com.jalvirex.caipiao.R;
import com.jalvirex.caipiao.SelectionListener;
import com.jalvirex.caipiao.adapter.LeagueFilterAdapter2;
import com.jalvirex.caipiao.adapter.LotteryTypeAdapter;
import com.jalvirex.caipiao.adapter.OnFilterChangeListener;
import com.jalvirex.caipiao.commons.bean.OrderParams;
import com.jalvirex.caipiao.commons.dialog.OnSelectedListener;
import com.jalvirex.caipiao.commons.dialog.SetDialog;
import com.jalvirex.caipiao.commons.dialog.XSHDialogBuilder;
import com.jalvirex.caipiao.commons.log.AppLogger;
import com.jalvirex.caipiao.commons.update.UpdateAppManager;
import com.jalvirex.caipiao.commons.util.CommonUtils;
import com.jalvirex.caipiao.commons.util.NewFlagStore;
import com.jalvirex.caipiao.commons.util.ShaiInfoStore;
import com.jalvirex.caipiao.commons.view.BetListFragment;
import com.jalvirex.caipiao.commons.view.BonusListFragment;
import com.jalvirex.caipiao.commons.view.GameGroupFragment;
import com.jalvirex.caipiao.commons.view.GameListFragment;
import com.jalvirex.caipiao.commons.view.MixtureListFragment;
import com.jalvirex.caipiao.commons.view.OrderListFragment;
import com.jalvirex.caipiao.commons.view.PassListFragment;
import com.jalvirex.caipiao.commons.view.ResultListFragment;
import com.jalvirex.caipiao.commons.view.SchemeListFragment;
import com.jalvirex.caipiao.core.LabelConstants;
import com.jalvirex.caipiao.core.UserPrefs;
import com.jalvirex.caipiao.core.XSHApplication;
import com.jalvirex.caipiao.data.ActiveEntryCounter;
import com.jalvirex.caipiao.data.DanCache;
import com.jalvirex.caipiao.data.EventAggregator;
import com.jalvirex.caipiao.data.EventCollector;
import com.jalvirex.caipiao.data.GoalsCache;
import com.jalvirex.caipiao.data.LoadState;
import com.jalvirex.caipiao.data.LotteryCache;
import com.jalvirex.caipiao.data.MixtureCache;
import com.jalvirex.caipiao.data.MixtureEventCollector;
import com.jalvirex.caipiao.data.MultiOptionCache;
import com.jalvirex.caipiao.data.PassUtil;
import com.jalvirex.caipiao.data.SaleUtil;
import com.jalvirex.caipiao.data.ScoreCache;
import com.jalvirex.caipiao.data.SelectionEventCollector;
import com.jalvirex.caipiao.data.StatsTask;
import com.jalvirex.caipiao.data.TotalPointsCache;
import com.jalvirex.caipiao.bet.item.CheckState;
import com.jalvirex.caipiao.bet.item.HandicapOption;
import com.jalvirex.caipiao.data.item.MultiOption;
import com.jalvirex.caipiao.bet.item.OptionBase;
import com.jalvirex.caipiao.bet.item.ScoreBetItem;
import com.jalvirex.caipiao.bet.item.ScoreOption;
import com.jalvirex.caipiao.bet.item.WinInfoHolder;
import com.jalvirex.caipiao.entity.LotteryTypeEntity;
import com.jalvirex.caipiao.module.LotteryTypeStore;
import com.jalvirex.caipiao.net.RuleCache;
import com.jalvirex.caipiao.push.Pushservice;
import com.jalvirex.caipiao.order.builder.SimpleWinnerOrderBuilder;
import com.jalvirex.caipiao.response.MixturePassResponse;
import com.jalvirex.caipiao.response.OrderStakeDetailResponse;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 主界面
 * 
 */
public class MainActivity extends BasicActivity implements
		OnFilterChangeListener, SelectionListener, OnSelectedListener,
		PullRefreshListener {

	/**
	 * Side drawer holding the league filter list; initViews sets a transparent scrim on it and
	 * attaches a DrawerListener.
	 */
	DrawerLayout drawerLayout;

	TextView filterButton; // 筛选

	TextView drawLayoutShaiButton;

	private TextView allButton;

	private ListView leftDrawerList;

	/**
	 * Filter list adapter; refreshList feeds it the game list that matches appEnvironment, and it
	 * reports choices back through onFilterChanged because this activity is registered as its
	 * listener.
	 */
	LeagueFilterAdapter2 leftDrawerAdapter2;

	private LinearLayout danLayout; // 设胶

	private LinearLayout lineLayout;

	LinearLayout promptLayout; // 提示

	LinearLayout bottomPromptLayout; // 底部提示

	private ImageView okImage; // 筛选确定

	private TextView deleteText; // 删除

	/**
	 * Shows the retryCount flag: radio_check when the restore methods set it to 1, radio_uncheck
	 * when they or resetCheckedState set it to 0.
	 */
	ImageView danSetImage;

	private TextView selectedCountText;

	private TextView commitButton; // 提交

	private LinearLayout titleRightLayout;

	private LinearLayout titleLeftLayout2;

	private TextView titleLeftText2;

	LotteryTypeAdapter ticketTypeAdapter; // 选择彩种adapter

	/**
	 * Read from the launching intent's "Cancel" extra; when it equals "OK", openSelectActivity
	 * finishes this activity after opening the score select screen.
	 */
	private String cancelFlag; // 取消标志

	private LinearLayout selectPlayNumLeftUpLayout;

	private LinearLayout selectPlayNumLeftDownLayout;

	private TextView gameNumCenter1Text;

	private TextView gameNumCenter2Text;

	private LinearLayout fixedBar;

	private LinearLayout fixedBar2;

	private String lotteryTitle;

	EditText numEditText; // 输入金额

	private DisplayImageOptions displayImageOptions;

	/**
	 * Ordered sub-type list; every lottery_sub_type is run through Integer.parseInt wherever it is
	 * used, so a code that is not a number throws NumberFormatException.
	 */
	ArrayList<LotteryTypeEntity.SubType> subTypes; // 彩种列表

	/**
	 * Set by handleLaunchIntent from LotteryCache when the screen is opened from the web view; the
	 * restore methods read its events and bets.
	 */
	private OrderStakeDetailResponse.OrderStakeDetail stakeDetail;

	private RelativeLayout parentLayout; // 父布局

	private LinearLayout mainTopLayout; // 标题布局

	private GridView ticketTypeGrid; // 彩种

	ViewPager viewPager;

	private MainPagerAdapter pagerAdapter;

	/**
	 * One holder per covered sub-type code, in subTypes order, plus a trailing guess page when
	 * code 208 is in the list.
	 */
	private ArrayList<PageHolder> pageHolders = new ArrayList<PageHolder>();

	/**
	 * Index in subTypes of the entry whose code equals lotteryType, chosen in setupPages and reset
	 * to 0 when out of range.
	 */
	int currentPageIndex = 0; // 当前页面索引

	/**
	 * Recomputed by updateCommitState from countSelected and compared against requiredCount to
	 * decide whether the commit button is enabled.
	 */
	private int selectedCount = 0; // 选择游戏数量

	/**
	 * Sub-type code currently shown; it starts at 206 and is replaced by the intent's "type"
	 * extra, by updateLotteryTitle, and by pendingType in resetTypeView and message 3.
	 */
	public int lotteryType = 206;

	/**
	 * Code the screen is switching to; message 7 picks the layout message from it and
	 * resetTypeView copies it into lotteryType. It starts equal to the default 206.
	 */
	int pendingType = lotteryType; // 跳转类型

	/**
	 * Set whenever a type switch is requested; the first layout message that sees it true swaps
	 * the count and range views and clears it, so later messages leave those views alone.
	 */
	boolean pendingRefresh = false; // 刷新

	/**
	 * Bet multiple handed to submitOrder; resetSelection puts it back to 1.
	 */
	int multipleCount = 1; // 投注倍数

	/**
	 * Passed as the amount to submitOrder and into OrderParams.setAmount there; resetSelection
	 * puts it back to 0.
	 */
	int stakeCount = 0; // 投注数量

	/**
	 * Turned on when message 9 sees LOADEND, or in onResume for code 206 when pending games exist;
	 * nothing here turns it off again.
	 */
	private boolean dataLoaded = false;

	/**
	 * Gate for setupPages; it starts true so the first call builds the pages, and setupPages
	 * clears it.
	 */
	private boolean needRefresh = true; // 需要刷新

	/**
	 * Position of the guess page, which setupPages adds last when code 208 is present.
	 */
	int guessIndex = 0;

	/** 根据投注详情恢复篮球选项 */
	final void restoreBasketballStake() {
		// Matches stake events to LotteryCache's finished games by event_id; with an empty game
		// list nothing is restored and no navigation happens.
		List<MixturePassResponse.GameInfo> games = LotteryCache.getInstance()
				.getFinishedGames();
		// Loops are event-major, so every stake event scans every game; a game id that appears
		// twice in the list is restored at each match.
		int eventCount = stakeDetail.event.size();
		int gameCount = games.size();
		if (gameCount > 0) {
			for (int i = 0; i < eventCount; i++) {
				for (int j = 0; j < gameCount; j++) {
					if (games.get(j).event_id.equals(stakeDetail.event.get(i).id)) {
						// jclq_sf bet codes map to MixtureCache indexes: "3" selects 2 and "0"
						// selects 3; any other code is ignored.
						if (stakeDetail.event.get(i).bet.jclq_sf != null) {
							int betCount = stakeDetail.event.get(i).bet.jclq_sf.size();
							for (int k = 0; k < betCount; k++) {
								if ("3".equals(stakeDetail.event.get(i).bet.jclq_sf.get(k))) {
									MixtureCache.select(games.get(j), 2);
								}
								if ("0".equals(stakeDetail.event.get(i).bet.jclq_sf.get(k))) {
									MixtureCache.select(games.get(j), 3);
								}
							}
						}
						// jclq_rfsf uses indexes 0 and 1 for "3" and "0", so it never overlaps the
						// 2 and 3 used by jclq_sf on the same game.
						if (stakeDetail.event.get(i).bet.jclq_rfsf != null) {
							int betCount = stakeDetail.event.get(i).bet.jclq_rfsf.size();
							for (int k = 0; k < betCount; k++) {
								if ("3".equals(stakeDetail.event.get(i).bet.jclq_rfsf.get(k))) {
									MixtureCache.select(games.get(j), 0);
								}
								if ("0".equals(stakeDetail.event.get(i).bet.jclq_rfsf.get(k))) {
									MixtureCache.select(games.get(j), 1);
								}
							}
						}
						// A dan value of "1" marks the game CHECKED in both MixtureCache and
						// DanCache; any other value only sets MixtureCache to INVALID and leaves
						// DanCache untouched.
						if ("1".equals(stakeDetail.event.get(i).bet.dan)) {
							MixtureCache.setDan(games.get(j), CheckState.CHECKED);
							DanCache.put(games.get(j), CheckState.CHECKED);
						} else {
							MixtureCache.setDan(games.get(j), CheckState.INVALID);
						}
					}
				}
				// Second pass over the same games for jclq_dxf, which goes to TotalPointsCache:
				// "1" selects index 0 and "2" selects index 1. The dan step repeats and writes the
				// same MixtureCache state again.
				for (int j = 0; j < gameCount; j++) {
					if (games.get(j).event_id.equals(stakeDetail.event.get(i).id)) {
						if (stakeDetail.event.get(i).bet.jclq_dxf != null) {
							int betCount = stakeDetail.event.get(i).bet.jclq_dxf.size();
							for (int k = 0; k < betCount; k++) {
								if ("1".equals(stakeDetail.event.get(i).bet.jclq_dxf.get(k))) {
									TotalPointsCache.select(games.get(j), 0);
								}
								if ("2".equals(stakeDetail.event.get(i).bet.jclq_dxf.get(k))) {
									TotalPointsCache.select(games.get(j), 1);
								}
							}
						}
						if ("1".equals(stakeDetail.event.get(i).bet.dan)) {
							MixtureCache.setDan(games.get(j), CheckState.CHECKED);
							DanCache.put(games.get(j), CheckState.CHECKED);
						} else {
							MixtureCache.setDan(games.get(j), CheckState.INVALID);
						}
					}
				}
				// Each matched game gets a fresh MultiOption; every bet string is compared with
				// every SFC_LABELS entry and a hit selects that label's position, e.g. a bet equal
				// to SFC_LABELS[4] selects 4.
				if (stakeDetail.event.get(i).bet.jclq_sfc != null) {
					for (int j = 0; j < gameCount; j++) {
						if (games.get(j).event_id.equals(stakeDetail.event.get(i).id)) {
							int betCount = stakeDetail.event.get(i).bet.jclq_sfc.size();
							MultiOption option = new MultiOption(games.get(j));
							for (int k = 0; k < LabelConstants.SFC_LABELS.length; k++) {
								for (int n = 0; n < betCount; n++) {
									if (stakeDetail.event.get(i).bet.jclq_sfc.get(n)
											.equals(LabelConstants.SFC_LABELS[k])) {
										option.select(k);
									}
								}
							}
							// The option is stored even when no label matched, and its dan state
							// is kept in MultiOptionCache rather than MixtureCache.
							MultiOptionCache.put(option);
							if ("1".equals(stakeDetail.event.get(i).bet.dan)) {
								MultiOptionCache.setDan(games.get(j), CheckState.CHECKED);
								DanCache.put(games.get(j), CheckState.CHECKED);
							} else {
								MultiOptionCache.setDan(games.get(j), CheckState.INVALID);
							}
						}
					}
				}
			}
			// updateLotteryTitle may move lotteryType to match what the caches now hold, so the
			// grid, pendingType and the data load all follow the possibly updated code.
			updateLotteryTitle();
			ticketTypeAdapter.setSelectedType(lotteryType);
			ticketTypeAdapter.notifyDataSetChanged();
			pendingRefresh = true;
			pendingType = lotteryType;
			loadTypeData(pendingType);
			// The pager goes to the subTypes index of the matching code; if several entries share
			// the code, the last one wins.
			for (int i = 0; i < subTypes.size(); i++) {
				if (Integer.parseInt(subTypes.get(i).lottery_sub_type) == pendingType) {
					viewPager.setCurrentItem(i);
				}
			}
			// Only code 206 copies selected_tab into retryCount and the dan image, then refreshes
			// every page and posts the list refresh message.
			if (pendingType == 206) {
				if ("1".equals(stakeDetail.selected_tab)) {
					XSHApplication.retryCount = 1;
					danSetImage.setImageResource(R.drawable.radio_check);
				} else {
					XSHApplication.retryCount = 0;
					danSetImage.setImageResource(R.drawable.radio_uncheck);
				}
				startAlipay();
			}
			// Opens the select screen for the current environment with request type 1.
			openSelectActivity(1);
		}
	}

	/** 根据投注详情恢复北单选项 */
	final void restoreBDStake() {
		// Declared outside the loop only because the pager scan at the end uses it.
		int index = 0;
		// Uses the selling games list; when it is empty nothing is restored.
		List<MixturePassResponse.GameInfo> games = LotteryCache.getInstance()
				.getSellingGames();
		int eventCount = stakeDetail.event.size();
		int gameCount = games.size();
		if (gameCount > 0) {
			for (int i = 0; i < eventCount; i++) {
				for (int j = 0; j < gameCount; j++) {
					if (games.get(j).event_id.equals(stakeDetail.event.get(i).id)) {
						if (stakeDetail.event.get(i).bet.bd_spf != null) {
							int betCount = stakeDetail.event.get(i).bet.bd_spf.size();
							// The fourth comma-separated field of the game's spf string picks the
							// index range: when it parses to 0, "3","1","0" map to 3,4,5,
							// otherwise to 0,1,2. For spf "a,b,c,0" the first range is used; fewer
							// than four fields makes the index throw.
							if (Integer.parseInt(games.get(j).spf.split(",")[3]) == 0) {
								for (int k = 0; k < betCount; k++) {
									if ("3".equals(stakeDetail.event.get(i).bet.bd_spf.get(k))) {
										MixtureCache.select(games.get(j), 3);
									}
									if ("1".equals(stakeDetail.event.get(i).bet.bd_spf.get(k))) {
										MixtureCache.select(games.get(j), 4);
									}
									if ("0".equals(stakeDetail.event.get(i).bet.bd_spf.get(k))) {
										MixtureCache.select(games.get(j), 5);
									}
								}
							} else {
								for (int k = 0; k < betCount; k++) {
									if ("3".equals(stakeDetail.event.get(i).bet.bd_spf.get(k))) {
										MixtureCache.select(games.get(j), 0);
									}
									if ("1".equals(stakeDetail.event.get(i).bet.bd_spf.get(k))) {
										MixtureCache.select(games.get(j), 1);
									}
									if ("0".equals(stakeDetail.event.get(i).bet.bd_spf.get(k))) {
										MixtureCache.select(games.get(j), 2);
									}
								}
							}
						}
						if ("1".equals(stakeDetail.event.get(i).bet.dan)) {
							MixtureCache.setDan(games.get(j), CheckState.CHECKED);
							DanCache.put(games.get(j), CheckState.CHECKED);
						} else {
							MixtureCache.setDan(games.get(j), CheckState.INVALID);
						}
					}
				}
			}
			// Unlike the football and basketball restores, no selected_tab check runs before the
			// select screen opens.
			updateLotteryTitle();
			ticketTypeAdapter.setSelectedType(lotteryType);
			ticketTypeAdapter.notifyDataSetChanged();
			pendingRefresh = true;
			pendingType = lotteryType;
			loadTypeData(pendingType);
			for (; index < subTypes.size(); index++) {
				if (Integer.parseInt(subTypes.get(index).lottery_sub_type) == pendingType) {
					viewPager.setCurrentItem(index);
				}
			}
			openSelectActivity(1);
		}
	}

	/**
	 * Calls each page fragment's refresh in the same code order setupPages used, advancing page
	 * only on a covered code so it tracks pageHolders positions; each cast matches the fragment
	 * class that code was given there. The guess page is refreshed last through guessIndex.
	 */
	final void refreshAllLists() {
		int page = 0;
		for (int i = 0; i < subTypes.size(); i++) {

			if (Integer.parseInt(subTypes.get(i).lottery_sub_type) == 206) {
				((GameListFragment) pageHolders.get(page++).fragment).refreshList();
			}

			if (Integer.parseInt(subTypes.get(i).lottery_sub_type) == 204) {
				((ResultListFragment) pageHolders.get(page++).fragment)
						.refreshAdapter();
			}

			if (Integer.parseInt(subTypes.get(i).lottery_sub_type) == 205) {
				((OrderListFragment) pageHolders.get(page++).fragment)
						.refreshAdapter();
			}

			if (Integer.parseInt(subTypes.get(i).lottery_sub_type) == 203) {
				((GameGroupFragment) pageHolders.get(page++).fragment).refreshList();
			}

			if (Integer.parseInt(subTypes.get(i).lottery_sub_type) == 301) {
				((SchemeListFragment) pageHolders.get(page++).fragment).refreshList();
			}

			if (Integer.parseInt(subTypes.get(i).lottery_sub_type) == 401) {
				((PassListFragment) pageHolders.get(page++).fragment).refreshList();
			}

			if (Integer.parseInt(subTypes.get(i).lottery_sub_type) == 403) {
				((MixtureListFragment) pageHolders.get(page++).fragment)
						.refreshList();
			}
			if (Integer.parseInt(subTypes.get(i).lottery_sub_type) == 402) {
				((BonusListFragment) pageHolders.get(page++).fragment).refreshList();
			}

		}

		if (hasGuessType()) {
			((BetListFragment) pageHolders.get(guessIndex).fragment)
					.refreshAdapter();
		}

	}

	/**
	 * 创建Adapter
	 */
	private void createTicketTypeAdapter() {
		// Needs subTypes and ticketTypeGrid to be set already; initViews(Bundle) calls it right
		// after loadLotteryTypeList.
		ticketTypeAdapter = new LotteryTypeAdapter(this, subTypes);
		ticketTypeGrid.setAdapter(ticketTypeAdapter);
	}

	private void markDataLoaded() {
		dataLoaded = true;
	}

	private void openMyLottery() {

		// The "isrefersh" extra is sent as true, and finish removes this screen so back does not
		// return to it.
		Intent intent = new Intent(this, MyLotteryActivity.class);
		intent.putExtra("isrefersh", true);
		startActivity(intent);

		finish();
	}

	/**
	 * Refreshes selectedCount, writes the required number into the centre text and enables the
	 * commit button only when selectedCount is at least the requirement; e.g. requirement 2 with
	 * one event picked leaves it gray and disabled.
	 */
	final void updateCommitState() {
		selectedCount = countSelected();
		int required = requiredCount();

		gameNumCenter1Text.setText(getString(
				R.string.select_play_num, required));

		if (selectedCount < required) {

			commitButton.setEnabled(false);

			commitButton
					.setBackgroundResource(R.drawable.lottery_main_commit_button_gray);

		} else {

			commitButton.setEnabled(true);

			commitButton
					.setBackgroundResource(R.drawable.lottery_main_commit_button_yellow);

		}

	}

	/**
	 * With nothing selected it shows a count of 0 and a 0.00 to 0.00 range without starting a
	 * task; otherwise StatsTask works on the guess win map and reports to StatsCallback.
	 */
	private void refreshStats() {

		if (selectedCount == 0) {
			setDistanceText(0.00, 0.00);
			setSelectPlayNumText("0");
			return;
		}

		StatsTask statsTask = new StatsTask(LotteryCache.getInstance()
				.getGuessWinMap());

		statsTask.setListener(new StatsCallback(this));

		statsTask.execute();
	}

	/**
	 * Code 208 counts ActiveEntryCounter entries and 301 counts selected pass items; every other
	 * code, 203 to 205 included, counts unique events in EventAggregator.
	 */
	private int countSelected() {
		switch (lotteryType) {
		case 203:
			return EventAggregator.countUniqueEvents();
		case 204:
			return EventAggregator.countUniqueEvents();
		case 205:
			return EventAggregator.countUniqueEvents();
		case 208:
			return ActiveEntryCounter.countActive();
		case 301:
			return PassUtil.countSelectedPassItems();
		default:
			return EventAggregator.countUniqueEvents();
		}
	}

	/**
	 * Minimum picks for lotteryType: 208 needs 1; 203, 204, 205 and 402 need 1 when refreshTab is
	 * true, else 2; 206, 401 and 403 also need retryCount 1 to drop to 1; any other code needs 1
	 * only in environments 1, 2 and 4. Example: 206 with refreshTab true and retryCount 0 gives 2.
	 */
	private int requiredCount() {
		switch (lotteryType) {
		case 203:
			return refreshTab() ? 1 : 2;
		case 204:
			return refreshTab() ? 1 : 2;
		case 205:
			return refreshTab() ? 1 : 2;
		case 206:
			return refreshTab() ? (XSHApplication.retryCount == 1 ? 1 : 2) : 2;
		case 208:
			return 1;
		case 401:
			return refreshTab() ? (XSHApplication.retryCount == 1 ? 1 : 2) : 2;
		case 402:
			return refreshTab() ? 1 : 2;
		case 403:
			return refreshTab() ? (XSHApplication.retryCount == 1 ? 1 : 2) : 2;
		default:
			if (XSHApplication.appEnvironment == 1
					|| XSHApplication.appEnvironment == 2
					|| XSHApplication.appEnvironment == 4) {
				return 1;
			}
			return 2;
		}

	}

	private void showBackDialog() {

		// Cancel and confirm go to BackCancelListener and BackConfirmListener, and the shown
		// dialog is kept in progressDialog.
		XSHDialogBuilder builder = new XSHDialogBuilder(MainActivity.this);

		builder.setMessage(R.string.lottery_select_back_message);

		builder.setNegativeButton(R.string.cancel, new BackCancelListener(this));
		builder.setPositiveButton(R.string.ok, new BackConfirmListener(this));

		progressDialog = builder.show();

	}

	/**
	 * 重置赛事
	 */
	final void resetSelection() {

		// Runs after a payment succeeds; clears the counters and the guess win map and blanks the
		// count and range texts, leaving the other LotteryCache maps as they are.
		stakeCount = 0;

		multipleCount = 1;

		selectedCount = 0;

		LotteryCache.getInstance().clearGuessWinMap();

		setSelectPlayNumText("0");

		setDistanceText(0.00, 0.00);

	}

	private void createDisplayOptions() {
		// Team icons show team_icon2 while loading, for an empty URI and on failure; they are
		// cached in memory and on disc, honour EXIF orientation and are drawn by
		// RoundedBitmapDisplayer with radius 360.
		displayImageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(
						getResources().getDrawable(R.drawable.team_icon2))
				.showImageForEmptyUri(
						getResources().getDrawable(R.drawable.team_icon2))
				.showImageOnFail(
						getResources().getDrawable(R.drawable.team_icon2))
				.cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(360))
				.delayBeforeLoading(0).build();

	}

	/**
	 * Infers lotteryType from the cache contents while the current environment's select screen is
	 * in mode 1, then posts message 7 and returns the matching sub-type name. Checks run in
	 * sequence and the last true one wins: with win and pass picks in environment 0, lotteryType
	 * goes to 204, then to 206.
	 */
	private String updateLotteryTitle() {

		if (XSHApplication.appEnvironment != 0
				&& XSHApplication.appEnvironment != 1) {
			// Environment 2 only checks pass games and moves to 301.
			if (XSHApplication.appEnvironment == 2) {
				if (LotteryBDSelectActivity.getSelectMode() == 1
						&& PassUtil.getSelectedPassGames(
								LotteryCache.getInstance().getPassGameMap()).size() > 0
						&& lotteryType != 301) {
					lotteryType = 301;
				}
			} else if ((XSHApplication.appEnvironment == 3 || XSHApplication.appEnvironment == 4)
					&& LotteryBasketballSelectActivity.getSelectMode() == 1) {

				// Basketball order is pass to 401, handicap to 403, league to 402, so league picks
				// override the other two.
				if (PassUtil.getSelectedPassGames(
						LotteryCache.getInstance().getPassGameMap()).size() > 0
						&& lotteryType != 401) {
					lotteryType = 401;
				}
				if (EventCollector.collectActiveEvents(
						LotteryCache.getInstance().getHandicapMap()).size() > 0
						&& lotteryType != 403) {
					lotteryType = 403;
				}
				if (MixtureEventCollector
						.collectActiveEvents(
								LotteryCache.getInstance().getLeagueMap())
						.size() > 0
						&& lotteryType != 402) {
					lotteryType = 402;
				}

			}
		} else if (LotterySelectActivity.getSelectMode() == 1) {
			if (SelectionEventCollector
					.collectActiveEvents(
							LotteryCache.getInstance().getWinMap()).size() > 0
					&& lotteryType != 204) {
				lotteryType = 204;
			}
			if (MixtureEventCollector
					.collectActiveEvents(
							LotteryCache.getInstance().getLeagueMap())
					.size() > 0
					&& lotteryType != 205) {
				lotteryType = 205;
			}
			if (PassUtil.getSelectedPassGames(
					LotteryCache.getInstance().getPassGameMap()).size() > 0
					&& lotteryType != 206) {
				lotteryType = 206;
			}
			if (SaleUtil.getSelectedSaleGames(
					LotteryCache.getInstance().getSaleMap()).size() > 0
					&& lotteryType != 203) {
				lotteryType = 203;
			}
		}

		// The handler reads pendingType when it processes message 7, not lotteryType, so the
		// layout follows the pending code.
		uiHandler.sendEmptyMessage(7);

		// Stays null when no sub-type has the current code.
		String title = null;
		for (LotteryTypeEntity.SubType t : subTypes) {
			if (lotteryType == Integer.parseInt(t.lottery_sub_type)) {
				title = t.lottery_sub_name;
				break;
			}
		}
		System.out.println("current title : " + title + lotteryType);

		// refreshTabView may rewrite appEnvironment from the new lotteryType, so the environment
		// can differ once this returns.
		refreshTabView();

		return title;
	}

	/**
	 * Used when a stake detail sets a new environment: clears the filter data, forces a page
	 * rebuild and a forced match load with alert, relabels the left title, clears selections and
	 * posts message 1 to refresh the list.
	 */
	private void reloadLotteryData() {

		ShaiInfoStore.clearShaiData();

		needRefresh = true;

		loadMatchData(true, true);

		// Environments 0 and 1 show hun_he, 2 shows bei_dan, 3 and 4 show basketball; any other
		// value falls through to hun_he.
		if (XSHApplication.appEnvironment == 1) {
			titleLeftText2.setText(getResources().getString(R.string.hun_he));
		} else if (XSHApplication.appEnvironment == 2) {
			titleLeftText2.setText(getResources().getString(R.string.bei_dan));
		} else if (XSHApplication.appEnvironment != 3
				&& XSHApplication.appEnvironment != 4) {
			titleLeftText2.setText(getResources().getString(R.string.hun_he));
		} else {
			titleLeftText2.setText(getResources().getString(R.string.basketball));
		}

		refreshSelection(false);

		uiHandler.sendEmptyMessage(1);

	}

	private ArrayList<LotteryTypeEntity.SubType> loadLotteryTypeList() {

		// A stored list is returned as is, even when empty; only null triggers the resource
		// fallback.
		ArrayList<LotteryTypeEntity.SubType> lotterySubTypeList = LotteryTypeStore
				.loadLotteryTypes(this);

		if (lotterySubTypeList == null) {
			lotterySubTypeList = new ArrayList<LotteryTypeEntity.SubType>();

			String[] titleArray = getResources().getStringArray(
					R.array.titke_type);
			int[] codeArray = getResources().getIntArray(
					R.array.titke_type_code);
			// Names come from titke_type and codes from titke_type_code at the same index, with
			// sort order i + 1 and hidden "0"; the code array must be at least as long as the
			// title array.
			for (int i = 0; i < titleArray.length; i++) {
				LotteryTypeEntity.SubType info = new LotteryTypeEntity.SubType();
				info.lottery_sub_name = titleArray[i];
				info.lottery_sub_type = String.valueOf(codeArray[i]);
				info.lottery_sub_sort = String.valueOf(i + 1);
				info.hidden = "0";
				lotterySubTypeList.add(info);
			}

			return lotterySubTypeList;
		} else {
			return lotterySubTypeList;
		}

	}

	private PageHolder createPageHolder(MainPageType type, Fragment fragment) {
		PageHolder holder = new PageHolder(this);
		holder.pageType = type;
		holder.fragment = fragment;
		return holder;
	}

	private void setDistanceText(double lowScore, double highScore) {

		// Everything after the first colon is coloured; if the text has no colon, indexOf returns
		// -1 and the colour starts at 0, covering the whole string.
		String text = CommonUtils.formatRange(this, lowScore,
				highScore);

		int start = text.indexOf(":");

		CommonUtils.setColoredText(gameNumCenter2Text,
				getResources().getColor(R.color.color_ff9933), text, start + 1,
				text.length(), 0);

	}

	public static void showGuessMessage(final Context context) {

		// Static so other screens can show the same notice; its single button uses
		// GuessDialogListener.
		String message = context.getResources().getString(R.string.guess_message);

		XSHDialogBuilder builder = new XSHDialogBuilder(context);

		builder.setMessage(message);

		builder.setNegativeButton(R.string.ok, new GuessDialogListener());

		builder.show();

	}

	public static void showOverDialog(final Context context, int type) {

		String message = "";

		// Only type 0 loads its text from resources; the button goes to OverDialogListener in
		// every case.
		if (type == 0) {

			message = context.getResources().getString(R.string.over_message);

		}

		XSHDialogBuilder builder = new XSHDialogBuilder(context);

		builder.setMessage(message);

		builder.setNegativeButton(R.string.ok, new OverDialogListener());

		builder.show();

	}

	private void handleLaunchIntent(Intent intent) {

		// Acts only when "from" is "BasicWebviewActivity" and LotteryCache holds a stake detail:
		// lottery_type "3" sets environment 2, "2" sets 0 and "4" sets 3, each followed by
		// reloadLotteryData; any other value changes nothing.
		String fromActivity = intent.getStringExtra("from");
		if ("BasicWebviewActivity".equals(fromActivity)) {
			stakeDetail = LotteryCache.getInstance().getStakeDetail();
			if (stakeDetail != null) {
				if ("3".equals(stakeDetail.lottery_type)) {

					XSHApplication.appEnvironment = 2;

					reloadLotteryData();
				} else if ("2".equals(stakeDetail.lottery_type)) {

					XSHApplication.appEnvironment = 0;

					reloadLotteryData();

				} else if ("4".equals(stakeDetail.lottery_type)) {

					XSHApplication.appEnvironment = 3;

					reloadLotteryData();

				}

			}

		}
	}

	private void setSelectPlayNumText(String selectedCount) {

		// The count is coloured and enlarged from character 3 for its own length, so the format
		// string must place it there; e.g. count "12" covers characters 3 to 5.
		int textSize = getResources().getDimensionPixelSize(
				R.dimen.text_size_32);

		CommonUtils.setColoredText(selectedCountText,
				getResources().getColor(R.color.color_ff9933),
				getString(R.string.select_play_num_left, selectedCount), 3,
				selectedCount.length() + 3, textSize);

	}

	private void loadOrderInfo(boolean force, int requestType) {
		// This activity is passed twice to the task, together with the force flag and the sub-type
		// code that decides which page the reply feeds.
		new MixturePassResponseTask(this, this, force, requestType).execute();
	}

	/** 加载比赛信息 */
	private void loadMatchData(boolean force, boolean alert) {

		// force and alert are passed to MatchResponseTask unchanged.
		MatchResponseTask ml = new MatchResponseTask(this, this, force, alert);

		ml.execute();

	}

	/**
	 * 已选满16场时, 判断该比赛是否不在已选列表中
	 */
	public static boolean isEventSelected(String event_id, int type) {
		// Returns true when the event cannot be added: type 0 checks EventAggregator entries, 1
		// selected pass games, 5 the guess win map, each against the limit of 16; any other type
		// returns true. Example: type 1 with 16 pass items, none with this id, gives true; if one
		// matches, false.
		boolean result;

		if (type == 0) {

			if (EventAggregator.countUniqueEvents() >= 16) {

				result = true;

				Collection<OptionBase> pendingList = EventAggregator.buildEntries();

				Iterator<OptionBase> it = pendingList.iterator();
				// The loop keeps scanning after a match; once cleared, the result stays false.
				while (it.hasNext()) {
					MixturePassResponse.GameInfo info = it.next().getGameInfo();
					if (info.event_id.equals(event_id)) {
						result = false;
					}
				}
				return result;
			}
			result = false;

		} else if (type == 1) {

			if (PassUtil.countSelectedPassItems() >= 16) {

				result = true;

				Collection<MixturePassResponse.GameInfo> list = PassUtil
						.getSelectedPassGames(LotteryCache.getInstance()
								.getPassGameMap());

				Iterator<MixturePassResponse.GameInfo> it = list.iterator();
				while (it.hasNext()) {
					MixturePassResponse.GameInfo info = it.next();
					if (info.event_id.equals(event_id)) {
						result = false;
					}
				}
			} else {
				result = false;
			}

		} else if (type == 5) {

			if (ActiveEntryCounter.countActive() >= 16) {

				result = true;

				Collection<WinInfoHolder> list = LotteryCache.getInstance()
						.getGuessWinMap().values();

				Iterator<WinInfoHolder> it = list.iterator();
				while (it.hasNext()) {
					if (it.next().winInfo.event_id.equals(event_id)) {
						result = false;
					}
				}
			} else {
				result = false;
			}

		} else {
			result = true;
		}
		return result;

	}

	/**
	 * 投注
	 * 
	 */
	private void submitOrder(final int amount, int multiple) {

		// Amounts above 100000 only show a warning; exactly 100000 is accepted.
		if (amount > 100000) {
			showWarningRes(R.string.bel_money_max);
		} else {
			// Play type 2, lottery type 208, source "winner" and stakeCount as amount go into the
			// params, and SimpleWinnerOrderBuilder turns the guess win map into the payload for
			// payOrder.
			OrderParams orderParams = new OrderParams();
			orderParams.setPlayType(2);
			orderParams.setLotteryType(208);
			orderParams.setMultiple(multiple);
			orderParams.setAmount(stakeCount);
			orderParams.setSource("winner");
			payOrder(new SimpleWinnerOrderBuilder(
					LotteryCache.getInstance().getGuessWinMap(), orderParams)
					.buildPayload());
		}

	}

	private void resetTypeView(boolean refreshStats) {

		// Commits the pending code and reselects it in the grid; the first call after a switch
		// also shows the count layout and hides the range layout.
		lotteryType = pendingType;

		ticketTypeAdapter.setSelectedType(lotteryType);

		ticketTypeAdapter.notifyDataSetChanged();

		setTitleContent("赛事助手");

		if (pendingRefresh) {

			pendingRefresh = false;

			gameNumCenter1Text.setVisibility(View.VISIBLE);
			gameNumCenter2Text.setVisibility(View.GONE);

			selectPlayNumLeftUpLayout.setVisibility(View.VISIBLE);
			selectPlayNumLeftDownLayout.setVisibility(View.GONE);

		}
	}

	/**
	 * 重置数据
	 */
	private void refreshSelection(boolean showButtons) {

		// The six LotteryCache selection maps and the count text are cleared only when something
		// is selected or active entries exist; the commit state is recomputed either way, and
		// showButtons also refreshes every page.
		if (selectedCount > 0 || ActiveEntryCounter.countActive() > 0) {

			commitButton.setEnabled(false);

			commitButton
					.setBackgroundResource(R.drawable.lottery_main_commit_button_gray);

			setSelectPlayNumText("0");

			LotteryCache.getInstance().clearPassGames();

			LotteryCache.getInstance().clearSaleMap();

			LotteryCache.getInstance().clearLeagueMap();

			LotteryCache.getInstance().clearWinMap();

			LotteryCache.getInstance().clearGuessWinMap();

			LotteryCache.getInstance().clearHandicapMap();

		}

		updateCommitState();

		ticketTypeAdapter.notifyDataSetChanged();

		if (showButtons) {
			refreshAllLists();
		}

	}

	private void loadRank(boolean force) {
		// Loads the ranking data for code 208 through RankResponseTask, passing this activity
		// twice and the force flag.
		new RankResponseTask(this, this, force).execute();
	}

	/** 打开选择赛事 */
	private void openSelectActivity(int requestTyper) {

		// Picks the select screen from appEnvironment: 0 and 1 go to LotterySelectActivity, 2 to
		// LotteryBDSelectActivity, 3 and 4 to LotteryBasketballSelectActivity. In 0 to 2, when
		// pass, win and league are empty but sale has entries, the score select screen opens
		// instead. Any other environment opens nothing.
		if (XSHApplication.appEnvironment == 1
				|| XSHApplication.appEnvironment == 0) {
			if (PassUtil.getSelectedPassGames(
					LotteryCache.getInstance().getPassGameMap()).size() > 0
					|| SelectionEventCollector
							.collectActiveEvents(
									LotteryCache.getInstance().getWinMap())
							.size() > 0
					|| MixtureEventCollector
							.collectActiveEvents(
									LotteryCache.getInstance().getLeagueMap())
							.size() > 0) {

				Intent intent = new Intent(this, LotterySelectActivity.class);
				// updateLotteryTitle runs before lotteryType is read for "type" and may change it,
				// so the extra carries the updated code; "to" carries the request type.
				intent.putExtra("title", updateLotteryTitle());
				intent.putExtra("type", lotteryType);
				intent.putExtra("to", requestTyper);
				startActivity(intent);
			} else if (SaleUtil.getSelectedSaleGames(
					LotteryCache.getInstance().getSaleMap()).size() > 0) {

				Intent intent = new Intent(this, LotteryScoreSelectActivity.class);
				intent.putExtra("title", updateLotteryTitle());
				intent.putExtra("to", requestTyper);
				startActivity(intent);

				// Finishing happens only on this score screen path.
				if ("OK".equals(cancelFlag)) {
					finish();
				}

			} else {

				Intent intent = new Intent(this, LotterySelectActivity.class);
				intent.putExtra("title", updateLotteryTitle());
				intent.putExtra("type", lotteryType);
				intent.putExtra("to", requestTyper);
				startActivity(intent);
			}
		} else if (XSHApplication.appEnvironment == 2) {
			if (PassUtil.getSelectedPassGames(
					LotteryCache.getInstance().getPassGameMap()).size() > 0
					|| SelectionEventCollector
							.collectActiveEvents(
									LotteryCache.getInstance().getWinMap())
							.size() > 0
					|| MixtureEventCollector
							.collectActiveEvents(
									LotteryCache.getInstance().getLeagueMap())
							.size() > 0) {

				Intent intent = new Intent(this, LotteryBDSelectActivity.class);
				intent.putExtra("title", updateLotteryTitle());
				intent.putExtra("type", lotteryType);
				intent.putExtra("to", requestTyper);
				startActivity(intent);
			} else if (SaleUtil.getSelectedSaleGames(
					LotteryCache.getInstance().getSaleMap()).size() > 0) {

				Intent intent = new Intent(this, LotteryScoreSelectActivity.class);
				intent.putExtra("title", updateLotteryTitle());
				intent.putExtra("to", requestTyper);
				startActivity(intent);

				if ("OK".equals(cancelFlag)) {
					finish();
				}

			} else {

				Intent intent = new Intent(this, LotteryBDSelectActivity.class);
				intent.putExtra("title", updateLotteryTitle());
				intent.putExtra("type", lotteryType);
				intent.putExtra("to", requestTyper);
				startActivity(intent);
			}
		} else if (XSHApplication.appEnvironment == 3
				|| XSHApplication.appEnvironment == 4) {
			if (PassUtil.getSelectedPassGames(
					LotteryCache.getInstance().getPassGameMap()).size() > 0
					|| SelectionEventCollector
							.collectActiveEvents(
									LotteryCache.getInstance().getWinMap())
							.size() > 0
					|| EventCollector.collectActiveEvents(
							LotteryCache.getInstance().getHandicapMap()).size() > 0
					|| MixtureEventCollector
							.collectActiveEvents(
									LotteryCache.getInstance().getLeagueMap())
							.size() > 0) {

				Intent intent = new Intent(this,
						LotteryBasketballSelectActivity.class);
				intent.putExtra("title", updateLotteryTitle());
				intent.putExtra("type", lotteryType);
				intent.putExtra("to", requestTyper);
				startActivity(intent);
			} else {

				Intent intent = new Intent(this,
						LotteryBasketballSelectActivity.class);
				intent.putExtra("title", updateLotteryTitle());
				intent.putExtra("type", lotteryType);
				intent.putExtra("to", requestTyper);
				startActivity(intent);
			}
		}

	}

	/**
	 * Mode 0 chooses environment 1 or 0 and mode 1 chooses 4 or 3; the higher value needs both
	 * retryCount 1 and refreshTab true. Example: mode 1, retryCount 1, refreshTab false gives 3.
	 * Other modes change nothing.
	 */
	private void updateLotteryMode(int mode) {
		if (mode == 0) {
			if (XSHApplication.retryCount == 1) {
				if (refreshTab()) {
					XSHApplication.appEnvironment = 1;
				} else {
					XSHApplication.appEnvironment = 0;
				}
			} else {
				XSHApplication.appEnvironment = 0;
			}
		} else if (mode == 1) {
			if (XSHApplication.retryCount == 1) {
				if (refreshTab()) {
					XSHApplication.appEnvironment = 4;
				} else {
					XSHApplication.appEnvironment = 3;
				}

			} else {
				XSHApplication.appEnvironment = 3;
			}
		}
	}

	/**
	 * 彩种
	 */
	final void loadTypeData(int type) {
		// RuleCache.isValidWeb decides between starting a request and posting the layout message
		// at once: 203 falls back to 4, 204 to 5, 205 to 6, 206 to 2, and 208 checks the rank
		// endpoint and falls back to 3. Code 301 always posts 2; other codes do nothing.
		switch (type) {

		case 203:
			if (RuleCache.isValidWeb("app.zucaitong.com/v1.0/football/event_with_single")) {
				loadOrderInfo(false, 203);
			} else {
				uiHandler.sendEmptyMessage(4);
			}
			break;

		case 204:
			if (RuleCache.isValidWeb("app.zucaitong.com/v1.0/football/event_with_single")) {
				loadOrderInfo(false, 204);
			} else {
				uiHandler.sendEmptyMessage(5);
			}
			break;

		case 205:
			if (RuleCache.isValidWeb("app.zucaitong.com/v1.0/football/event_with_single")) {
				loadOrderInfo(false, 205);
			} else {
				uiHandler.sendEmptyMessage(6);
			}
			break;

		case 206:
			if (RuleCache.isValidWeb("app.zucaitong.com/v1.0/football/event_with_single")) {
				loadOrderInfo(false, 206);
			} else {
				uiHandler.sendEmptyMessage(2);
			}
			break;

		case 208:
			if (RuleCache.isValidWeb("app.zucaitong.com/v1.0/football/rank")) {
				loadRank(false);
			} else {
				uiHandler.sendEmptyMessage(3);
			}
			break;

		case 301:
			uiHandler.sendEmptyMessage(2);
			break;

		default:
			break;
		}

	}

	public static boolean hasSelectedEvents() {
		// True when EventAggregator holds at least one unique event.
		return EventAggregator.countUniqueEvents() > 0;
	}

	/**
	 * 添加数据
	 */
	final void setupPages() {

		// Pages are rebuilt only after needRefresh is set, which happens in reloadLotteryData and
		// onSelected. A subtype code without a case below gets no page. pageHolders index i
		// matches subTypes index i only while every code is covered.
		if (needRefresh) {

			needRefresh = false;

			pageHolders.clear();

			for (int i = 0; i < subTypes.size(); i++) {

				if (Integer.parseInt(subTypes.get(i).lottery_sub_type) == 206) {
					pageHolders.add(createPageHolder(MainPageType.MainMix,
							GameListFragment.newInstance()));
				}
				if (Integer.parseInt(subTypes.get(i).lottery_sub_type) == 204) {
					pageHolders.add(createPageHolder(MainPageType.MainGoals,
							ResultListFragment.newInstance()));
				}
				if (Integer.parseInt(subTypes.get(i).lottery_sub_type) == 205) {
					pageHolders.add(createPageHolder(MainPageType.MainHalf,
							OrderListFragment.newInstance()));
				}
				if (Integer.parseInt(subTypes.get(i).lottery_sub_type) == 203) {
					pageHolders.add(createPageHolder(MainPageType.MainScore,
							GameGroupFragment.newInstance()));
				}

				if (Integer.parseInt(subTypes.get(i).lottery_sub_type) == 301) {
					pageHolders.add(createPageHolder(MainPageType.MainBDMix,
							SchemeListFragment.newInstance()));
				}

				if (Integer.parseInt(subTypes.get(i).lottery_sub_type) == 401) {
					pageHolders.add(createPageHolder(
							MainPageType.MainBASKETBALLMix,
							PassListFragment.newInstance()));
				}

				if (Integer.parseInt(subTypes.get(i).lottery_sub_type) == 403) {
					pageHolders.add(createPageHolder(
							MainPageType.MainBASKETBALLDXF,
							MixtureListFragment.newInstance()));
				}
				if (Integer.parseInt(subTypes.get(i).lottery_sub_type) == 402) {
					pageHolders.add(createPageHolder(
							MainPageType.MainBASKETBALLSFC,
							BonusListFragment.newInstance()));
				}

				// currentPageIndex takes the subTypes index, which is counted even for codes that
				// got no page.
				if (lotteryType == Integer
						.parseInt(subTypes.get(i).lottery_sub_type)) {
					currentPageIndex = i;
				}

			}

			if (currentPageIndex > subTypes.size() - 1) {
				currentPageIndex = 0;
			}

			// The guess page goes after all sub-type pages, wherever 208 sits in subTypes.
			if (hasGuessType()) {
				pageHolders.add(createPageHolder(MainPageType.MainGuss,
						BetListFragment.newInstance()));
				guessIndex = pageHolders.size() - 1;
			}

			pagerAdapter = new MainPagerAdapter(this, getSupportFragmentManager(), pageHolders);

			// Keeps up to four pages on each side of the current one alive, so their fragments are
			// not recreated while swiping.
			viewPager.setOffscreenPageLimit(4);

			viewPager.setAdapter(pagerAdapter);

			// When the current code is not the first sub-type, the screen switches to the first
			// one: pendingType and lotteryType take its code, data loads, the grid reselects and
			// the title is recomputed, which may move lotteryType again. subTypes must not be
			// empty, or get(0) throws.
			if (lotteryType != Integer.parseInt(subTypes.get(0)
					.lottery_sub_type)) {

				pendingRefresh = true;

				pendingType = Integer.parseInt(subTypes.get(0).lottery_sub_type);

				lotteryType = pendingType;

				loadTypeData(pendingType);

				ticketTypeAdapter.setSelectedType(lotteryType);

				ticketTypeAdapter.notifyDataSetChanged();

				updateLotteryTitle();
			}

			// The pager opens on page 0 and the listener is attached after the adapter is set.
			viewPager.setCurrentItem(0);

			viewPager.setOnPageChangeListener(new PageChangeListener(
					this));
		}

	}

	private void initViews() {

		// Binds the drawer, filter, dan and tip views from the content view; it is called from
		// initViews(Bundle) after the grid adapter exists.
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout); // 侧滑布局

		filterButton = (TextView) findViewById(R.id.shai);

		danLayout = (LinearLayout) findViewById(R.id.dan); // 设胶

		lineLayout = (LinearLayout) findViewById(R.id.line);

		promptLayout = (LinearLayout) findViewById(R.id.prompt);

		bottomPromptLayout = (LinearLayout) findViewById(R.id.bottom_prompt);

		okImage = (ImageView) findViewById(R.id.ok); // 筛选确定

		deleteText = (TextView) findViewById(R.id.detele); // 删除

		danSetImage = (ImageView) findViewById(R.id.dan_set); // 设胶图片

		drawLayoutShaiButton = (TextView) findViewById(R.id.drawLayout_shai);

		allButton = (TextView) findViewById(R.id.all); // 全选

		leftDrawerList = (ListView) findViewById(R.id.left_drawer);

		// The filter adapter is created with this activity as its listener before it is attached,
		// so the first filter change already reaches onFilterChanged.
		leftDrawerAdapter2 = new LeagueFilterAdapter2(this);

		leftDrawerAdapter2.setListener(this);

		leftDrawerList.setAdapter(leftDrawerAdapter2);

		// Select-all, confirm, both tip overlays, the drawer, the filter and close buttons and the
		// dan row each get their own listener object holding this activity.
		allButton.setOnClickListener(new AllButtonListener(this));

		okImage.setOnClickListener(new OkButtonListener(this));

		promptLayout.setOnClickListener(new PromptClickListener(this));

		bottomPromptLayout.setOnClickListener(new BottomPromptClickListener(this));

		drawerLayout.setScrimColor(getResources().getColor(R.color.transparent));

		drawerLayout.setDrawerListener(new DrawerListener(this));

		filterButton.setOnClickListener(new ShaiClickListener(this));

		drawLayoutShaiButton.setOnClickListener(new MainDrawerCloseListener(this));

		danLayout.setOnClickListener(new MainCheckboxListener(this));

	}

	/**
	 * 存在玩法
	 * 
	 */
	private boolean hasGuessType() {
		// True when any sub-type code is 208; the loop scans the whole list without stopping
		// early.
		boolean result = false;
		for (int i = 0; i < subTypes.size(); i++) {
			if (Integer.parseInt(subTypes.get(i).lottery_sub_type) == 208) {
				result = true;
			}
		}
		return result;
	}

	/** 根据投注详情恢复足球选项 */
	final void restoreFootballStake() {
		// Same replay as the basketball version, but over the sorted pending games: spf maps
		// "3","1","0" to MixtureCache 3,4,5 and rqspf maps them to 0,1,2.
		List<MixturePassResponse.GameInfo> games = LotteryCache.getInstance()
				.getSortedPendingGames();
		int eventCount = stakeDetail.event.size();
		int gameCount = games.size();
		if (gameCount > 0) {
			for (int i = 0; i < eventCount; i++) {
				for (int j = 0; j < gameCount; j++) {
					if (games.get(j).event_id.equals(stakeDetail.event.get(i).id)) {
						if (stakeDetail.event.get(i).bet.spf != null) {
							int betCount = stakeDetail.event.get(i).bet.spf.size();
							for (int k = 0; k < betCount; k++) {
								if ("3".equals(stakeDetail.event.get(i).bet.spf.get(k))) {
									MixtureCache.select(games.get(j), 3);
								}
								if ("1".equals(stakeDetail.event.get(i).bet.spf.get(k))) {
									MixtureCache.select(games.get(j), 4);
								}
								if ("0".equals(stakeDetail.event.get(i).bet.spf.get(k))) {
									MixtureCache.select(games.get(j), 5);
								}
							}
						}
						if (stakeDetail.event.get(i).bet.rqspf != null) {
							int betCount = stakeDetail.event.get(i).bet.rqspf.size();
							for (int k = 0; k < betCount; k++) {
								if ("3".equals(stakeDetail.event.get(i).bet.rqspf.get(k))) {
									MixtureCache.select(games.get(j), 0);
								}
								if ("1".equals(stakeDetail.event.get(i).bet.rqspf.get(k))) {
									MixtureCache.select(games.get(j), 1);
								}
								if ("0".equals(stakeDetail.event.get(i).bet.rqspf.get(k))) {
									MixtureCache.select(games.get(j), 2);
								}
							}
						}
						if ("1".equals(stakeDetail.event.get(i).bet.dan)) {
							MixtureCache.setDan(games.get(j), CheckState.CHECKED);
							DanCache.put(games.get(j), CheckState.CHECKED);
						} else {
							MixtureCache.setDan(games.get(j), CheckState.INVALID);
						}
					}
				}
				// Each goals value is passed to GoalsCache by its int value, one select per bet,
				// and the dan state is kept in GoalsCache.
				if (stakeDetail.event.get(i).bet.goals != null) {
					for (int j = 0; j < gameCount; j++) {
						if (games.get(j).event_id.equals(stakeDetail.event.get(i).id)) {
							int betCount = stakeDetail.event.get(i).bet.goals.size();
							for (int k = 0; k < betCount; k++) {
								GoalsCache.select(games.get(j),
										stakeDetail.event.get(i).bet.goals.get(k).intValue());
							}
							if ("1".equals(stakeDetail.event.get(i).bet.dan)) {
								GoalsCache.setDan(games.get(j), CheckState.CHECKED);
								DanCache.put(games.get(j), CheckState.CHECKED);
							} else {
								GoalsCache.setDan(games.get(j), CheckState.INVALID);
							}
						}
					}
				}
				// half_aud strings are matched against HALF_FULL_LABELS like the sfc bets, each
				// hit selecting that label's index in a new MultiOption.
				if (stakeDetail.event.get(i).bet.half_aud != null) {
					for (int j = 0; j < gameCount; j++) {
						if (games.get(j).event_id.equals(stakeDetail.event.get(i).id)) {
							int betCount = stakeDetail.event.get(i).bet.half_aud.size();
							MultiOption option = new MultiOption(games.get(j));
							for (int k = 0; k < LabelConstants.HALF_FULL_LABELS.length; k++) {
								for (int n = 0; n < betCount; n++) {
									if (stakeDetail.event.get(i).bet.half_aud.get(n)
											.equals(LabelConstants.HALF_FULL_LABELS[k])) {
										option.select(k);
									}
								}
							}
							MultiOptionCache.put(option);
							if ("1".equals(stakeDetail.event.get(i).bet.dan)) {
								MultiOptionCache.setDan(games.get(j), CheckState.CHECKED);
								DanCache.put(games.get(j), CheckState.CHECKED);
							} else {
								MultiOptionCache.setDan(games.get(j), CheckState.INVALID);
							}
						}
					}
				}
				// Score strings are checked against three label tables and a hit selects (group,
				// index): win labels group 0, draw group 1, lose group 2. A string equal to
				// SCORE_DRAW_LABELS[2] selects (1, 2); a string in no table is dropped.
				if (stakeDetail.event.get(i).bet.score != null) {
					for (int j = 0; j < gameCount; j++) {
						if (games.get(j).event_id.equals(stakeDetail.event.get(i).id)) {
							int betCount = stakeDetail.event.get(i).bet.score.size();
							ScoreBetItem item = new ScoreBetItem(games.get(j));
							for (int k = 0; k < LabelConstants.SCORE_WIN_LABELS.length; k++) {
								for (int n = 0; n < betCount; n++) {
									if (stakeDetail.event.get(i).bet.score.get(n)
											.equals(LabelConstants.SCORE_WIN_LABELS[k])) {
										item.select(0, k);
									}
								}
							}
							for (int k = 0; k < LabelConstants.SCORE_DRAW_LABELS.length; k++) {
								for (int n = 0; n < betCount; n++) {
									if (stakeDetail.event.get(i).bet.score.get(n)
											.equals(LabelConstants.SCORE_DRAW_LABELS[k])) {
										item.select(1, k);
									}
								}
							}
							for (int k = 0; k < LabelConstants.SCORE_LOSE_LABELS.length; k++) {
								for (int n = 0; n < betCount; n++) {
									if (stakeDetail.event.get(i).bet.score.get(n)
											.equals(LabelConstants.SCORE_LOSE_LABELS[k])) {
										item.select(2, k);
									}
								}
							}
							ScoreCache.put(item);
							if ("1".equals(stakeDetail.event.get(i).bet.dan)) {
								ScoreCache.setDan(games.get(j), CheckState.CHECKED);
								DanCache.put(games.get(j), CheckState.CHECKED);
							} else {
								ScoreCache.setDan(games.get(j), CheckState.INVALID);
							}
						}
					}
				}
			}
			// The tail matches the basketball restore: title, grid, type load, pager position and,
			// for 206, the selected_tab flag before the select screen opens.
			updateLotteryTitle();
			ticketTypeAdapter.setSelectedType(lotteryType);
			ticketTypeAdapter.notifyDataSetChanged();
			pendingRefresh = true;
			pendingType = lotteryType;
			loadTypeData(pendingType);
			for (int i = 0; i < subTypes.size(); i++) {
				if (Integer.parseInt(subTypes.get(i).lottery_sub_type) == pendingType) {
					viewPager.setCurrentItem(i);
				}
			}
			if (pendingType == 206) {
				if ("1".equals(stakeDetail.selected_tab)) {
					XSHApplication.retryCount = 1;
					danSetImage.setImageResource(R.drawable.radio_check);
				} else {
					XSHApplication.retryCount = 0;
					danSetImage.setImageResource(R.drawable.radio_uncheck);
				}
				startAlipay();
			}
			openSelectActivity(1);
		}
	}

	@Override
	public void onRefreshRequested() {

		// Pull-to-refresh and message 8 both end here; refreshList(false) reloads the drawer
		// without the show-all flag.
		refreshList(false);

	}

	@Override
	public void onSelected(int type) {
		// Codes 1 and 2 clear the sorted pending games, 3 the selling games and 4 the finished
		// games, each then clearing filter data and force-loading matches without alert. Code 0
		// rebuilds pages from the data already held and refreshes every page and the list. Other
		// codes only relabel and clear selections.
		if (type != 1 && type != 2) {
			if (type == 0) {
				needRefresh = true;
				if (XSHApplication.appEnvironment == 1) {
					titleLeftText2.setText(getResources().getString(R.string.hun_he));
				} else if (XSHApplication.appEnvironment == 2) {
					titleLeftText2.setText(getResources().getString(R.string.bei_dan));
				} else if (XSHApplication.appEnvironment != 3
						&& XSHApplication.appEnvironment != 4) {
					titleLeftText2.setText(getResources().getString(R.string.hun_he));
				} else {
					titleLeftText2.setText(getResources().getString(R.string.basketball));
				}
				refreshSelection(false);
				refreshAllLists();
				uiHandler.sendEmptyMessage(1);
			} else if (type == 3) {
				LotteryCache.getInstance().clearSellingGames();
				ShaiInfoStore.clearShaiData();
				needRefresh = true;
				loadMatchData(true, false);
				if (XSHApplication.appEnvironment == 1) {
					titleLeftText2.setText(getResources().getString(R.string.hun_he));
				} else if (XSHApplication.appEnvironment == 2) {
					titleLeftText2.setText(getResources().getString(R.string.bei_dan));
				} else if (XSHApplication.appEnvironment != 3
						&& XSHApplication.appEnvironment != 4) {
					titleLeftText2.setText(getResources().getString(R.string.hun_he));
				} else {
					titleLeftText2.setText(getResources().getString(R.string.basketball));
				}
				refreshSelection(false);
			} else if (type == 4) {
				LotteryCache.getInstance().clearFinishedGames();
				ShaiInfoStore.clearShaiData();
				needRefresh = true;
				loadMatchData(true, false);
				if (XSHApplication.appEnvironment == 1) {
					titleLeftText2.setText(getResources().getString(R.string.hun_he));
				} else if (XSHApplication.appEnvironment == 2) {
					titleLeftText2.setText(getResources().getString(R.string.bei_dan));
				} else if (XSHApplication.appEnvironment != 3
						&& XSHApplication.appEnvironment != 4) {
					titleLeftText2.setText(getResources().getString(R.string.hun_he));
				} else {
					titleLeftText2.setText(getResources().getString(R.string.basketball));
				}
				refreshSelection(false);
			} else {
				if (XSHApplication.appEnvironment == 1) {
					titleLeftText2.setText(getResources().getString(R.string.hun_he));
				} else if (XSHApplication.appEnvironment == 2) {
					titleLeftText2.setText(getResources().getString(R.string.bei_dan));
				} else if (XSHApplication.appEnvironment != 3
						&& XSHApplication.appEnvironment != 4) {
					titleLeftText2.setText(getResources().getString(R.string.hun_he));
				} else {
					titleLeftText2.setText(getResources().getString(R.string.basketball));
				}
				refreshSelection(false);
			}
		} else {
			LotteryCache.getInstance().clearSortedPendingGames();
			ShaiInfoStore.clearShaiData();
			needRefresh = true;
			loadMatchData(true, false);
			if (XSHApplication.appEnvironment == 1) {
				titleLeftText2.setText(getResources().getString(R.string.hun_he));
			} else if (XSHApplication.appEnvironment == 2) {
				titleLeftText2.setText(getResources().getString(R.string.bei_dan));
			} else if (XSHApplication.appEnvironment != 3
					&& XSHApplication.appEnvironment != 4) {
				titleLeftText2.setText(getResources().getString(R.string.hun_he));
			} else {
				titleLeftText2.setText(getResources().getString(R.string.basketball));
			}
			refreshSelection(false);
		}
	}

	@Override
	public void onTitleSet(Activity a, String serialNum) {

		// Starts the UnionPay plugin on activity a with the serial number and mode "00", using
		// PayActivity as the plugin screen.
		UPPayAssistEx.startPayByJAR(a, PayActivity.class, null, null, serialNum, "00");

	}

	/**
	 * 初始化数据
	 */
	@Override
	public void initViews(Bundle savedInstanceState) {

		// Environments 0 to 4 set the left title; any other value leaves the label from the
		// layout.
		if (XSHApplication.appEnvironment == 1) {
			titleLeftText2.setText(getResources().getString(R.string.hun_he));
		} else if (XSHApplication.appEnvironment == 0) {
			titleLeftText2.setText(getResources().getString(R.string.hun_he));
		} else if (XSHApplication.appEnvironment == 2) {
			titleLeftText2.setText(getResources().getString(R.string.bei_dan));
		} else if (XSHApplication.appEnvironment == 3
				|| XSHApplication.appEnvironment == 4) {
			titleLeftText2.setText(getResources().getString(R.string.basketball));
		}

		// Order matters: subTypes must exist before the grid adapter, and the intent's type is
		// applied before updateLotteryTitle infers a code from the caches.
		subTypes = loadLotteryTypeList();

		createDisplayOptions();

		setTitleLeftVisibility(View.GONE);

		createTicketTypeAdapter();

		if (getIntent() != null) {
			// Without a "type" extra the code stays 206.
			lotteryType = getIntent().getIntExtra("type", 206);

			cancelFlag = getIntent().getStringExtra("Cancel");

			handleLaunchIntent(getIntent());

		}

		lotteryTitle = updateLotteryTitle();

		setSelectPlayNumText("0");

		initViews();

		// The tip overlays keep showing until UserPrefs.isMainPrompt returns true.
		if (!UserPrefs.isMainPrompt()) {

			promptLayout.setVisibility(View.VISIBLE);

			bottomPromptLayout.setVisibility(View.VISIBLE);

		} else {

			promptLayout.setVisibility(View.GONE);

			bottomPromptLayout.setVisibility(View.GONE);

		}

		// Starts the message 9 loop that waits for LotteryCache to finish loading.
		uiHandler.sendEmptyMessageDelayed(9, 5L);

		commitButton.setEnabled(false);

		commitButton
				.setBackgroundResource(R.drawable.lottery_main_commit_button_gray);

		// The update check, config load and match load then start, none of them forced.
		UpdateAppManager.checkUpdate(this, false);

		loadConfig(false);

		loadMatchData(false, false);

	}

	@Override
	protected void onHandleMessage(Message msg) {
		super.onHandleMessage(msg);

		// Messages 2 to 6 set the top bar and the two fixed bars before committing the type: 2
		// shows fixedBar, 4 to 6 hide both, and 3 shows fixedBar2 and switches to the range
		// layout.
		switch (msg.what) {

		case 1:
			refreshList(true);
			break;

		case 2:
			mainTopLayout.setBackgroundResource(R.drawable.topbar_vs_bg);

			fixedBar2.setVisibility(View.GONE);

			fixedBar.setVisibility(View.VISIBLE);

			resetTypeView(false);
			break;

		case 3:

			// Message 3 commits the type itself instead of calling resetTypeView, ending in the
			// range layout rather than the count layout.
			lotteryType = pendingType;

			mainTopLayout.setBackgroundResource(R.drawable.topbar_vs_bg);

			ticketTypeAdapter.setSelectedType(lotteryType);

			ticketTypeAdapter.notifyDataSetChanged();

			setTitleContent("赛事助手");

			if (pendingRefresh) {

				pendingRefresh = false;

				gameNumCenter1Text.setVisibility(View.GONE);
				gameNumCenter2Text.setVisibility(View.VISIBLE);

				selectPlayNumLeftUpLayout.setVisibility(View.GONE);
				selectPlayNumLeftDownLayout.setVisibility(View.VISIBLE);

				fixedBar2.setVisibility(View.VISIBLE);
				fixedBar.setVisibility(View.GONE);

				setDistanceText(0.00, 0.00);

			}

			break;

		case 4:

			mainTopLayout.setBackgroundResource(R.drawable.topbar_vs_bg);

			fixedBar.setVisibility(View.GONE);

			fixedBar2.setVisibility(View.GONE);

			resetTypeView(true);

			break;

		case 5:

			fixedBar2.setVisibility(View.GONE);

			mainTopLayout.setBackgroundResource(R.drawable.topbar_vs_bg);

			fixedBar.setVisibility(View.GONE);

			resetTypeView(false);

			break;

		case 6:

			mainTopLayout.setBackgroundResource(R.drawable.topbar_vs_bg);

			fixedBar2.setVisibility(View.GONE);

			fixedBar.setVisibility(View.GONE);

			resetTypeView(false);

			break;

		case 7:

			// Maps pendingType to a layout message: 203 to 4, 204 and the 40x codes to 5, 205 to
			// 6, 206 and 301 to 2; 208 posts nothing here.
			switch (pendingType) {
			case 203:
				uiHandler.sendEmptyMessage(4);
				break;
			case 204:
				uiHandler.sendEmptyMessage(5);
				break;
			case 205:
				uiHandler.sendEmptyMessage(6);
				break;
			case 206:
				uiHandler.sendEmptyMessage(2);
				break;
			case 301:
				uiHandler.sendEmptyMessage(2);
				break;
			case 401:
				uiHandler.sendEmptyMessage(5);
				break;
			case 402:
				uiHandler.sendEmptyMessage(5);
				break;
			case 403:
				uiHandler.sendEmptyMessage(5);
				break;
			default:
				break;
			}

			break;

		case 8:
			onRefreshRequested();
			break;

		case 9:

			// LOADNOSTART starts a forced 206 order request and stops polling; any state other
			// than LOADEND calls onInitData and polls again after 5 ms; LOADEND calls
			// onRefreshData and marks the data loaded.
			if (LotteryCache.getInstance().getState() == LoadState.LOADNOSTART) { // 请求开始

				loadOrderInfo(true, 206);

				break;
			}

			if (LotteryCache.getInstance().getState() != LoadState.LOADEND) {

				onInitData();

				uiHandler.sendEmptyMessageDelayed(9, 5L);

				break;
			}

			onRefreshData();

			if (!dataLoaded) {
				markDataLoaded();
			}

			break;

		case 10:

			// Stats are recomputed only while the guess type 208 is showing.
			if (lotteryType == 208) {
				refreshStats();
			}

			break;

		case 11:

			Pushservice.startPushService(this, true);

			break;

		case 1000:

			// Opens login for a result with willgotoactivity 19 and request code 0.
			Intent loginIntent = new Intent(this, LoginActivity.class);
			loginIntent.putExtra("willgotoactivity", 19);
			startActivityForResult(loginIntent, 0);
			break;

		default:
			break;
		}

	}

	@Override
	protected void onViewClick(View v) {

		// title_left_layout1 opens SetDialog type 1 and title_right3 type 0, each with this
		// activity as its listener so the choice lands in onSelected.
		switch (v.getId()) {
		case R.id.title_left_layout1:

			SetDialog dialog1 = new SetDialog(this, 1, this);

			dialog1.show();

			break;

		case R.id.title_right3:

			SetDialog dialog = new SetDialog(this, 0, this);

			dialog.show();

			break;

		case R.id.select_play_num_left_up:

			AppLogger.log("clean play info");

			refreshSelection(true);

			break;

		case R.id.main_select_lottery_ok: // 选择彩种
			// Below the requirement only a toast shows, naming one pick for 208 and two otherwise.
			// For 208 a logged-out user goes to login through message 1000; for other codes,
			// active guess entries only bring up the guess notice.
			if (selectedCount < requiredCount()) {
				if (208 == lotteryType) {
					showToastRes(R.string.lottery_select_least_one);
				} else {
					showToastRes(R.string.lottery_select_least_two);
				}
			} else {
				if (208 == lotteryType) {

					if (!UserPrefs.isLoggedIn()) {
						uiHandler.sendEmptyMessage(1000);
					} else {
						submitOrder(stakeCount, multipleCount);
					}

				} else {

					if (ActiveEntryCounter.countActive() > 0) {
						showGuessMessage(this);
						return;
					}

					openSelectActivity(0);

				}
			}
			break;
		default:
			break;
		}

	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {

	}

	/**
	 * The button label reads "全  选" only when something is chosen and ShaiInfoStore.containsAnyShai
	 * agrees. Otherwise it reads "全不选".
	 */
	@Override
	public void onFilterChanged(List<String> choosen, List<String> data) {
		if (choosen.size() != 0 && ShaiInfoStore.containsAnyShai(choosen, data)) {
			allButton.setText("全  选");
		} else {
			allButton.setText("全不选");
		}
	}

	@Override
	public void onFilterCommitted() {
		// Confirming the filter refreshes every page so they apply the new league choice.
		refreshAllLists();
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
	}

	/**
	 * 版本检查
	 * 
	 */
	public void loadConfig(boolean force) {

		// Starts MainResponseTask with this activity passed twice; initViews(Bundle) calls it
		// unforced.
		MainResponseTask task = new MainResponseTask(this, this, force);

		task.execute();

	}

	@Override
	public void onLoadMore(PullToRefreshView view) {

	}

	/**
	 * Feeds the drawer adapter the list for the environment: sorted pending games for 0 and 1,
	 * selling games for 2, finished games for 3 and 4; then it recomputes the commit state and
	 * count text, and for 208 the stats. Environment 2 skips refreshTabView, and other
	 * environments only notify the adapter.
	 */
	public void refreshList(boolean showAll) {

		if (XSHApplication.appEnvironment != 1
				&& XSHApplication.appEnvironment != 0) {
			if (XSHApplication.appEnvironment == 2) {
				leftDrawerAdapter2.refresh(LotteryCache.getInstance()
						.getSellingGames(), lotteryType, showAll);
			} else if (XSHApplication.appEnvironment == 3
					|| XSHApplication.appEnvironment == 4) {
				refreshTabView();
				leftDrawerAdapter2.refresh(LotteryCache.getInstance()
						.getFinishedGames(), lotteryType, showAll);
			}
		} else {
			refreshTabView();
			leftDrawerAdapter2.refresh(LotteryCache.getInstance()
					.getSortedPendingGames(), lotteryType, showAll);
		}

		leftDrawerAdapter2.notifyDataSetChanged();

		updateCommitState();

		setSelectPlayNumText(String.valueOf(selectedCount));

		if (lotteryType == 208) {

			refreshStats();

		}

	}

	@Override
	@SuppressLint("NewApi")
	public View createContentView() {
		// bottomVisible, tabIndex and NewFlagStore.newCount are set before inflating the main
		// layout, so the base class sees them when it adds the content.
		bottomVisible = true;
		tabIndex = 1;
		NewFlagStore.newCount = 1;
		View v = LayoutInflater.from(this).inflate(R.layout.main, null);

		parentLayout = (RelativeLayout) v.findViewById(R.id.parent_layout);

		mainTopLayout = (LinearLayout) v.findViewById(R.id.main_top_layout);

		titleLeftLayout2 = (LinearLayout) v
				.findViewById(R.id.title_left_layout1);

		ticketTypeGrid = (GridView) v.findViewById(R.id.ticket_type);

		viewPager = (ViewPager) v.findViewById(R.id.vPager);

		selectPlayNumLeftUpLayout = (LinearLayout) v
				.findViewById(R.id.select_play_num_left_up);

		selectPlayNumLeftUpLayout.setOnClickListener(this);

		selectPlayNumLeftDownLayout = (LinearLayout) v
				.findViewById(R.id.select_play_num_left_down);

		gameNumCenter1Text = (TextView) v
				.findViewById(R.id.main_select_game_num_center_1);

		gameNumCenter2Text = (TextView) v
				.findViewById(R.id.main_select_game_num_center_2);

		fixedBar = (LinearLayout) v.findViewById(R.id.fixedbar);

		fixedBar2 = (LinearLayout) v.findViewById(R.id.fixedbar2);

		selectedCountText = (TextView) v
				.findViewById(R.id.main_select_game_num_center);

		commitButton = (TextView) v.findViewById(R.id.main_select_lottery_ok);

		commitButton.setOnClickListener(this);

		titleRightLayout = (LinearLayout) v.findViewById(R.id.title_right3);

		titleRightLayout.setVisibility(View.VISIBLE);

		titleRightLayout.setOnClickListener(this);

		titleLeftText2 = (TextView) v.findViewById(R.id.title_left_text1);

		titleLeftLayout2.setVisibility(View.VISIBLE);

		titleLeftLayout2.setOnClickListener(this);

		numEditText = (EditText) v.findViewById(R.id.lottery_select_edittext_num); // 金额输入

		// The amount box gets a NumberTextWatcher and a touch listener, both holding this
		// activity.
		numEditText.addTextChangedListener(new NumberTextWatcher(this, numEditText));

		numEditText.setOnTouchListener(new MainTouchListener(this));

		// A third of the display height is the threshold handed to LayoutChangeListener for
		// spotting the soft keyboard.
		int m_nPreviousSupWidth = this.getWindowManager().getDefaultDisplay()
				.getHeight() / 3; // 键盘监听

		parentLayout.addOnLayoutChangeListener(new LayoutChangeListener(this, m_nPreviousSupWidth));

		ticketTypeGrid.setOnItemClickListener(new TicketTypeItemClickListener(this));

		return v;
	}

	@Override
	protected void onTitleRightImageLr2Click(View v) {
		// Opens the help page in a web view with help type home_206_help.
		openWebPage(MainActivity.this, "帮助信息",
				"http://app.lottery.example/v1.0/help/help?type="
						+ "home_206_help");
	}

	@Override
	public void onPullStateChanged(PullToRefreshView view) {

	}

	public void setDanVisible(boolean visible) {

		// Showing the dan row also shows its divider and makes the delete text invisible while
		// keeping its space; hiding reverses this with GONE for the row.
		if (visible) {

			danLayout.setVisibility(View.VISIBLE);

			lineLayout.setVisibility(View.VISIBLE);

			deleteText.setVisibility(View.INVISIBLE);

		} else {

			danLayout.setVisibility(View.GONE);

			lineLayout.setVisibility(View.GONE);

			deleteText.setVisibility(View.VISIBLE);

		}

	}

	/** 支付完成, 跳转到我的彩票 */
	@Override
	protected void onPaySuccess() {
		// After the base handling, the guess selection is cleared and MyLotteryActivity replaces
		// this screen.
		super.onPaySuccess();
		resetSelection();
		openMyLottery();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {

		super.onActivityResult(requestCode, resultCode, intent);

		// Only a non-empty "pay_result" extra is acted on: "success", in any case, asks
		// checkPayStatus for orderNo on the UnionPayMobileApp channel; "fail" and "cancel" show a
		// dialog confirmed through PayResultListener.
		if (intent != null) {

			String msg = "";
			String str = intent.getExtras().getString("pay_result");
			if (!TextUtils.isEmpty(str)) {
				if (str.equalsIgnoreCase("success")) {

					checkPayStatus(orderNo, "UnionPayMobileApp");

				} else {

					if (str.equalsIgnoreCase("fail")) {
						msg = "支付失败！";
					} else if (str.equalsIgnoreCase("cancel")) {
						msg = "用户取消了支付";
					}

					XSHDialogBuilder dialog = new XSHDialogBuilder(this);
					dialog.setMessage(msg);
					dialog.setCancelable(true);

					dialog.setPositiveButton("确定", new PayResultListener(this));

					dialog.create().show();
				}
			}
		}

	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) // 返回
		{

			// With guess type 208 and something selected, back asks whether to leave the selection
			// and the key is consumed; otherwise an exit dialog shows and the key still goes to
			// the base class.
			if (lotteryType == 208 && selectedCount > 0) {

				showBackDialog();

				return true;

			} else {

				XSHDialogBuilder builder = new XSHDialogBuilder(this);

				builder.setMessage(R.string.home_exit_promit);

				builder.setNegativeButton(R.string.cancel, null);

				builder.setPositiveButton(R.string.ok, new ExitDialogListener(this));

				builder.create().show();
			}

		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		AppLogger.log("MainActivity---onNewIntent");

		// A reused instance gets the same stake-detail handling as a fresh launch.
		handleLaunchIntent(intent);

	}

	@Override
	protected void onResume() {
		NewFlagStore.newCount = 1;
		super.onResume();
		if (!isForeground) {

			AppLogger.log("MainActivity -- onResume -- request configuration url");
			isForeground = true;
		}

		AppLogger.log("MainActivity---onResume" + " " + lotteryType);

		ticketTypeAdapter.setSelectedType(lotteryType);

		ticketTypeAdapter.notifyDataSetChanged();

		setTitleContent("赛事助手");

		// Codes 203, 204, 205 and 208 refresh the list at once. Code 206 waits for LOADEND and
		// reloads orders if the sorted pending list is empty, otherwise marks the data loaded and
		// refreshes. Other codes do nothing here.
		switch (lotteryType) {
		case 203:
		case 205:
			onRefreshRequested();
			break;

		case 204:
			onRefreshRequested();
			break;

		case 206:
			if (LotteryCache.getInstance().getState() == LoadState.LOADEND) {

				if (LotteryCache.getInstance().getSortedPendingGames().size() == 0) {
					loadOrderInfo(false, 206);
					break;
				}

				markDataLoaded();
				onRefreshRequested();

			}
			break;

		case 208:
			onRefreshRequested();
			break;

		default:
			break;
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// need_save is stored as true before the base class writes its state.
		outState.putBoolean("need_save", true);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * Returns true unless a selected entry's game fails CommonUtils.isLastFlagSet for the side it
	 * picks; outside environments 0, 1, 3 and 4 it returns true without checking. Example: one
	 * pass entry whose first array is filled and whose rqspf fails the check gives false.
	 */
	public boolean refreshTab() {

		boolean justBuyRQ = true;

		if (XSHApplication.appEnvironment == 1
				|| XSHApplication.appEnvironment == 0
				|| XSHApplication.appEnvironment == 3
				|| XSHApplication.appEnvironment == 4) {

			justBuyRQ = true;

			// Iterates a copy of the map, so changes to the cache during the loop do not disturb
			// the iteration.
			for (OptionBase entry : new HashMap<String, OptionBase>(LotteryCache
					.getInstance().getPassGameMap()).values()) {

				if (entry.hasSelection()) {

					JSONArray aSide = new JSONArray();

					JSONArray hSide = new JSONArray();

					try {

						// Every pass entry is cast to HandicapOption; a JSONException from
						// appendItemsPair is printed and that entry's checks are skipped.
						HandicapOption handi = (HandicapOption) entry;

						handi.appendItemsPair(aSide, hSide);

						// Only the first element of each array is tested: the first array checks
						// rqspf and rfsf, the second checks spf and sf.
						if (!TextUtils.isEmpty(aSide.optString(0))) {
							if (!CommonUtils.isLastFlagSet(handi.getGameInfo().rqspf)) {
								justBuyRQ = false;
							}
							if (!CommonUtils.isLastFlagSet(handi.getGameInfo().rfsf)) {
								justBuyRQ = false;
							}

						}
						if (!TextUtils.isEmpty(hSide.optString(0))) {
							if (!CommonUtils.isLastFlagSet(handi.getGameInfo().spf)) {
								justBuyRQ = false;
							}
							if (!CommonUtils.isLastFlagSet(handi.getGameInfo().sf)) {
								justBuyRQ = false;
							}
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

			}

			for (OptionBase entry : new HashMap<String, OptionBase>(LotteryCache
					.getInstance().getHandicapMap()).values()) {

				if (entry.hasSelection()) {

					JSONArray hSide = new JSONArray();

					// Handicap map entries are cast to ScoreOption and only dxf is checked.
					ScoreOption score = (ScoreOption) entry;

					score.appendItems(hSide);

					if (!TextUtils.isEmpty(hSide.optString(0))
							&& !CommonUtils.isLastFlagSet(entry.getGameInfo().dxf)) {
						justBuyRQ = false;
					}

				}

			}

			return justBuyRQ;

		}

		return justBuyRQ;

	}

	public void refreshTabView() {

		// Rewrites appEnvironment within its family from lotteryType: football codes move between
		// 0 and 1, basketball codes between 3 and 4, taking the higher value when refreshTab is
		// true; 206, 401 and 403 also need retryCount 1. Environment 2 and other codes are left
		// alone.
		if (lotteryType == 206
				&& (XSHApplication.appEnvironment == 1 || XSHApplication.appEnvironment == 0)) {
			updateLotteryMode(0);
		} else if (lotteryType == 204
				&& (XSHApplication.appEnvironment == 1 || XSHApplication.appEnvironment == 0)) {
			if (refreshTab()) {
				XSHApplication.appEnvironment = 1;
			} else {
				XSHApplication.appEnvironment = 0;
			}
		} else if (lotteryType == 205
				&& (XSHApplication.appEnvironment == 1 || XSHApplication.appEnvironment == 0)) {
			if (refreshTab()) {
				XSHApplication.appEnvironment = 1;
			} else {
				XSHApplication.appEnvironment = 0;
			}

		} else if (lotteryType == 203
				&& (XSHApplication.appEnvironment == 1 || XSHApplication.appEnvironment == 0)) {
			if (refreshTab()) {
				XSHApplication.appEnvironment = 1;
			} else {
				XSHApplication.appEnvironment = 0;
			}

		} else if (lotteryType == 401
				&& (XSHApplication.appEnvironment == 3 || XSHApplication.appEnvironment == 4)) {
			updateLotteryMode(1);
		} else if (lotteryType == 403
				&& (XSHApplication.appEnvironment == 3 || XSHApplication.appEnvironment == 4)) {

			if (XSHApplication.retryCount == 1) {
				if (refreshTab()) {
					XSHApplication.appEnvironment = 4;
				} else {
					XSHApplication.appEnvironment = 3;
				}
			} else {
				XSHApplication.appEnvironment = 3;
			}

		} else if (lotteryType == 402
				&& (XSHApplication.appEnvironment == 3 || XSHApplication.appEnvironment == 4)) {
			if (refreshTab()) {
				XSHApplication.appEnvironment = 4;
			} else {
				XSHApplication.appEnvironment = 3;
			}

		}

	}

	public void startAlipay() {

		// Refreshes every page and posts message 1 to refresh the list; the football and
		// basketball restores call it for code 206.
		refreshAllLists();

		uiHandler.sendEmptyMessage(1);

	}

	public void resetCheckedState() {

		// With retryCount back at 0, requiredCount for 206, 401 and 403 stays at 2.
		XSHApplication.retryCount = 0;

		danSetImage.setImageResource(R.drawable.radio_uncheck);
	}
}
