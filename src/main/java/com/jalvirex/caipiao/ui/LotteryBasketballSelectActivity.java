/*
 * Shows the basketball plays the user picked earlier, lets them choose pass options and a
 * multiple, prices the ticket and sends the order to payment. The selections live in maps held by
 * the OperationDataManager singleton. setupViews works out chuanBase, builds the list of usable
 * pass buttons and binds one adapter, then refreshAll runs in a fixed order: the title sets
 * selectedCount, the buttons and dan states are rebuilt from it, and the amount is recalculated.
 * Adapter callbacks, handler message 8 and multiple edits all lead back into refreshAll or
 * refreshAmount. When more than one play group has selections, the screen works on the combined
 * all-info map, otherwise on the map of lotteryType.
 */
package com.jalvirex.caipiao.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;
import com.jalvirex.caipiao.R;
import com.jalvirex.caipiao.SelectionListener;
import com.jalvirex.caipiao.adapter.BasketballDanSelectAdapter;
import com.jalvirex.caipiao.adapter.DxfSelectAdapter;
import com.jalvirex.caipiao.adapter.LotteryMixturePassAdapter2;
import com.jalvirex.caipiao.adapter.SfcSelectAdapter;
import com.jalvirex.caipiao.commons.model.OrderRequest;
import com.jalvirex.caipiao.commons.dialog.XSHAlertDialog;
import com.jalvirex.caipiao.commons.log.Logger;
import com.jalvirex.caipiao.commons.util.CommonUtils;
import com.jalvirex.caipiao.commons.util.LotteryCacheStore;
import com.jalvirex.caipiao.commons.util.TimeFormatter;
import com.jalvirex.caipiao.core.UserSession;
import com.jalvirex.caipiao.core.XSHApplication;
import com.jalvirex.caipiao.operation.BasketballAggregator;
import com.jalvirex.caipiao.operation.ChuanCalcTask;
import com.jalvirex.caipiao.operation.DxfPassCollector;
import com.jalvirex.caipiao.operation.GoalsCollector;
import com.jalvirex.caipiao.operation.MixturePassSelectionE;
import com.jalvirex.caipiao.operation.OperationCallback;
import com.jalvirex.caipiao.operation.OperationDataManager;
import com.jalvirex.caipiao.operation.ScoreCollector;
import com.jalvirex.caipiao.operation.SfcPlaySorter;
import com.jalvirex.caipiao.operation.entity.DanStatus.LotteryDanStatus;
import com.jalvirex.caipiao.operation.entity.LotteryBasketBallAllInfo;
import com.jalvirex.caipiao.operation.entity.LotteryChuan;
import com.jalvirex.caipiao.operation.entity.LotteryDXFPassInfo;
import com.jalvirex.caipiao.operation.entity.LotteryInfo;
import com.jalvirex.caipiao.operation.entity.LotteryMixturePassInfo;
import com.jalvirex.caipiao.operation.entity.LotterySFCInfo;
import com.jalvirex.caipiao.pay.task.OrderTask;
import com.jalvirex.caipiao.pay.request.impl.BasketballAllPayRequest;
import com.jalvirex.caipiao.pay.request.impl.DxfPayRequest;
import com.jalvirex.caipiao.pay.request.MixturePassPayRequest;
import com.jalvirex.caipiao.pay.request.SfcPayRequest;
import com.jalvirex.caipiao.response.OrderStakeDetailResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registered as the SelectionListener of whichever adapter is bound, so each dan or play change in
 * the list comes back through onSelectionChanged.
 */
public class LotteryBasketballSelectActivity extends BasicActivity implements SelectionListener {
	/**
	 * 401, 402 and 403 select the single-group mode (mixture, sfc, dxf). The mixed mode ignores
	 * this value and orders as sub type 404.
	 */
	private int lotteryType = 0;
	private RelativeLayout parentLayout;
	private LinearLayout bunchOneLayout, bunchTwoLayout, line2Layout;
	/**
	 * True only when the screen is not being recreated from saved state. setupAllAdapter rebuilds
	 * the combined map from the aggregator only in that case.
	 */
	private boolean isFreshStart = true;
	private ListView resultListView;
	private TextView titleView2, numberView, rangeMessageView, payButton;
	private LotteryMixturePassAdapter2 mixtureAdapter;
	private DxfSelectAdapter dxfAdapter;
	private BasketballDanSelectAdapter allAdapter;
	private SfcSelectAdapter sfcAdapter;
	/**
	 * Pass buttons that can be offered, in display order. An index in this list is the same
	 * position number that chuan uses, so the order the buttons are added in initChuanView must
	 * stay in step with chuanBase.
	 */
	private ArrayList<TextView> enabledButtons = new ArrayList<TextView>();

	/**
	 * selectedCount is written by refreshTitle and read by every later step of refreshAll.
	 * validDanCount is recounted by countValidDan from the CHECKED dans.
	 */
	private int selectedCount = 0, validDanCount = 0;
	/**
	 * multiple comes from the multiple field (1 to 50000). totalAmount is the price after
	 * updateAmountDisplay doubles the bet count, and it is what submitOrder checks and sends.
	 */
	private int multiple = 1, totalAmount = 0;
	/**
	 * Pass string read from chuan. When it is empty no pass is chosen, which blocks payment and
	 * the amount calculation. Its first comma-separated number is read in updateDanStatus.
	 */
	private String chuanMethod = null;
	private TextView chuanButton1, chuanButton2, chuanButton3, chuanButton4, chuanButton5, chuanButton6, chuanButton7,
			chuanButton8;
	/**
	 * Offset between a button's position and chuan's position. danType 3 gives 0, danType 4 gives
	 * 1, and any other danType is copied as is. It also sets the minimum number of games as 2 -
	 * chuanBase.
	 */
	int chuanBase = 0;
	private View rootView;
	private EditText numEditText;
	private LotteryChuan chuan;
	/**
	 * Last position passed to chuan.setChuan, replayed by updateAmountDisplay when one multiple
	 * already goes over the amount cap.
	 */
	private int selectedChuan = 0;
	/**
	 * mixturePassMap and dxfPassMap are copies of the manager maps, while sfcInfoMap and
	 * basketAllInfoMap refer to the manager maps themselves. A null map means its adapter has not
	 * been set up.
	 */
	private Map<String, LotteryMixturePassInfo> mixturePassMap;
	private Map<String, LotteryDXFPassInfo> dxfPassMap;
	private Map<String, LotterySFCInfo> sfcInfoMap;
	private Map<String, LotteryBasketBallAllInfo> basketAllInfoMap;
	/**
	 * Holds at most the last two range texts. Index 0 is the older one, which
	 * rangeMessageRefresher puts back on screen.
	 */
	private List<String> rangeMessages = new ArrayList<String>();
	private final Handler handler = new Handler();
	public boolean pendingSubmit = false;

	@Override
	protected void onMessage(Message msg) {
		super.onMessage(msg);
		// Message 8 redraws everything after a change elsewhere. Message 1000 opens the login
		// screen with the same request code and extra the pay button uses.
		switch (msg.what) {
		case 8:
			refreshAll();
			break;
		case 1000:
			Intent intent2 = new Intent(this, LoginActivity.class);
			intent2.putExtra("willgotoactivity", 17);
			startActivityForResult(intent2, 0);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onPayFinished() {
		// Selections are cleared before leaving, so the singleton maps do not carry a paid ticket
		// into the next visit.
		clearSelections();
		gotoMyLottery();
	}

	@Override
	public void setupViews(Bundle savedInstanceState) {
		chuan = new LotteryChuan();
		// Recreated screen: the type, offset, danType and pass positions come from the bundle, and
		// the maps come back from LotteryCacheStore, mirroring onSaveInstanceState.
		if (savedInstanceState != null) {
			lotteryType = savedInstanceState.getInt("currentType", 401);
			chuanBase = savedInstanceState.getInt("d", 1);
			XSHApplication.danType = savedInstanceState.getInt("danType", 1);
			chuan.setChuanNum(savedInstanceState.getInt("lotteryChuan", 0));

			LotteryCacheStore.restoreBasketballPasses();
			LotteryCacheStore.restoreAllBasketBallMaps();
			LotteryCacheStore.restoreBasketballMixtureMaps();
			LotteryCacheStore.restoreDxfPassMaps();
			LotteryCacheStore.restoreSfcMaps();

			isFreshStart = false;
		} else {
			isFreshStart = true;
			// Fresh start: the offset follows danType. For example, danType 4 gives chuanBase 1,
			// so one game is enough and the single-game button sits at position 0.
			lotteryType = getIntent().getIntExtra("type", 401);
			if (XSHApplication.danType == 3) {
				chuanBase = 0;
			} else if (XSHApplication.danType == 4) {
				chuanBase = 1;
			} else {
				chuanBase = XSHApplication.danType;
			}
		}
		initChuanView(rootView);
		if (countGroupTypes() > 1) {
			setTitleText("混合过关");
		} else if (getIntent().getStringExtra("title") != null) {
			setTitleText(getIntent().getStringExtra("title"));
		}
		// An extra "to" of 1 rebuilds an existing order. The adapters are created in refresh mode,
		// then the multiple and each stored pass are replayed as if tapped.
		if (getIntent().getIntExtra("to", 0) == 1) {
			setupAdapters(true);
			refreshAll();
			OrderStakeDetailResponse.OrderStakeDetail orderStakeDetail = OperationDataManager.getInstance()
					.getOrderStakeDetail();
			if (orderStakeDetail != null) {
				numEditText.setText(orderStakeDetail.lottery_multiple);
				for (int i = 0, count = orderStakeDetail.chuan.size(); i < count; i++) {
					// Each entry starts with a game count. Subtracting 2 gives the same index the
					// buttons pass: "3,…" becomes index 1 like the third button, and 1 becomes -1
					// like the first. toUser is false, so the replay does not reset the dan
					// states.
					String[] keyValue = orderStakeDetail.chuan.get(i).split(",", -1);
					int key = Integer.parseInt(keyValue[0]);
					if (key == 1) {
						selectChuan(true, key - 2, false);
					} else {
						selectChuan(false, key - 2, false);
					}
				}
			}
		} else {
			setupAdapters(false);
			refreshAll();
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Writes the keys that setupViews reads back. The selection maps go through
		// LotteryCacheStore rather than the bundle.
		outState.putInt("currentType", lotteryType);
		outState.putInt("d", chuanBase);
		outState.putInt("danType", XSHApplication.danType);
		outState.putInt("lotteryChuan", chuan.getChuan());
		LotteryCacheStore.saveAllBasketBallMaps(OperationDataManager.getInstance().getBasketballAllInfoMap());
		LotteryCacheStore.saveBasketballMixtureMaps(OperationDataManager.getInstance().getMixturePassInfoMap3());
		LotteryCacheStore.saveDxfPassMaps(OperationDataManager.getInstance().getDxfPassInfoMap());
		LotteryCacheStore.saveSfcMaps(OperationDataManager.getInstance().getSfcInfoMap());
		super.onSaveInstanceState(outState);
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	@Override
	public View createContentView() {
		// Builds the layout and wires the pay button, the multiple field and the keyboard
		// handling. The chuan buttons are wired later by initChuanView.
		rootView = LayoutInflater.from(this).inflate(R.layout.lottery_select, null);
		resultListView = (ListView) rootView.findViewById(R.id.lottery_select_result_content_listview);
		payButton = (TextView) rootView.findViewById(R.id.lottery_select_result_pay_button);
		payButton.setOnClickListener(this);
		titleView2 = (TextView) rootView.findViewById(R.id.lottery_select_result_title);
		numberView = (TextView) rootView.findViewById(R.id.lottery_select_number);
		rangeMessageView = (TextView) rootView.findViewById(R.id.lottery_select_range_message);
		numEditText = (EditText) rootView.findViewById(R.id.lottery_select_edittext_num);
		parentLayout = (RelativeLayout) rootView.findViewById(R.id.parent_layout);
		bunchOneLayout = (LinearLayout) rootView.findViewById(R.id.lottery_select_result_bunch_one);
		bunchTwoLayout = (LinearLayout) rootView.findViewById(R.id.lottery_select_result_bunch_two);
		line2Layout = (LinearLayout) rootView.findViewById(R.id.line2);
		numEditText.addTextChangedListener(new AmountWatcher(numEditText));
		View addMoreView = LayoutInflater.from(this).inflate(R.layout.lottery_add_more, null);
		// Footer row that closes this screen so the user returns to the previous one to add more
		// games.
		resultListView.addFooterView(addMoreView);
		addMoreView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonUtils.hideKeyboard(LotteryBasketballSelectActivity.this, v);
				finish();
			}
		});
		numEditText.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				// The pass rows are hidden while the keyboard is up to make room. Returning false
				// lets the EditText still take the touch and show its cursor.
				setBunchVisible(false);
				numEditText.setFocusable(true);
				numEditText.setFocusableInTouchMode(true);
				numEditText.requestFocus();
				numEditText.findFocus();
				return false;
			}
		});
		// A third of the screen height serves as the keyboard threshold. On a 1920-pixel screen, a
		// bottom edge that grows by more than 640 pixels counts as the keyboard closing.
		final int keyBoardHeight = getWindowManager().getDefaultDisplay().getHeight() / 3;
		parentLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
					int oldRight, int oldBottom) {
				// A zero bottom means a first layout pass, so those changes are ignored. Only
				// growth (keyboard closed) shows the pass rows again, undoing the touch listener.
				if (bottom != 0 && oldBottom != 0 && oldBottom - bottom > keyBoardHeight) {
					// keyboard shown, nothing to do
				} else if (oldBottom != 0 && bottom != 0 && bottom - oldBottom > keyBoardHeight) {
					setBunchVisible(true);
				}
			}
		});
		return rootView;
	}

	/**
	 * Toggles both pass rows and the divider together, using GONE so the list can use the space.
	 */
	private void setBunchVisible(boolean isShow) {
		if (isShow) {
			bunchOneLayout.setVisibility(View.VISIBLE);
			bunchTwoLayout.setVisibility(View.VISIBLE);
			line2Layout.setVisibility(View.VISIBLE);
		} else {
			bunchOneLayout.setVisibility(View.GONE);
			bunchTwoLayout.setVisibility(View.GONE);
			line2Layout.setVisibility(View.GONE);
		}
	}

	/**
	 * Appends to enabledButtons without clearing it, so it is meant to run once per screen. The
	 * buttons it leaves out of the list keep the position mapping of refreshChuanButtons intact.
	 */
	public void initChuanView(View v) {
		chuanButton1 = (TextView) v.findViewById(R.id.lottery_select_chuan_1);
		chuanButton2 = (TextView) v.findViewById(R.id.lottery_select_chuan_2);
		chuanButton3 = (TextView) v.findViewById(R.id.lottery_select_chuan_3);
		chuanButton4 = (TextView) v.findViewById(R.id.lottery_select_chuan_4);
		chuanButton5 = (TextView) v.findViewById(R.id.lottery_select_chuan_5);
		chuanButton6 = (TextView) v.findViewById(R.id.lottery_select_chuan_6);
		chuanButton7 = (TextView) v.findViewById(R.id.lottery_select_chuan_7);
		chuanButton8 = (TextView) v.findViewById(R.id.lottery_select_chuan_8);
		// Mixed mode: a selected score or sfc play limits the options to the first four buttons, a
		// goals play limits them to six, otherwise all eight can be offered.
		if (countGroupTypes() > 1) {
			chuanButton1.setOnClickListener(this);
			chuanButton2.setOnClickListener(this);
			chuanButton3.setOnClickListener(this);
			chuanButton4.setOnClickListener(this);
			chuanButton5.setOnClickListener(this);
			chuanButton6.setOnClickListener(this);
			chuanButton7.setOnClickListener(this);
			chuanButton8.setOnClickListener(this);
			if (ScoreCollector.collectSelectedScorePlays(OperationDataManager.getInstance().getScoreInfoMap()).size() > 0
					|| SfcPlaySorter.sortedSfcPlays(OperationDataManager.getInstance().getSfcInfoMap()).size() > 0) {
				chuanButton5.setEnabled(false);
				chuanButton6.setEnabled(false);
				chuanButton7.setEnabled(false);
				chuanButton8.setEnabled(false);
				// The first button is offered as single-game only for danType 1 or 4, which are
				// the cases where chuanBase is 1. Otherwise it is disabled, relabelled and left
				// out of the list, so position 0 becomes button 2.
				if (XSHApplication.danType == 1 || XSHApplication.danType == 4) {
					enabledButtons.add(chuanButton1);
					chuanButton1.setText(getResources().getString(R.string.dan_guan));
				} else {
					chuanButton1.setEnabled(false);
					chuanButton1.setText(getResources().getString(R.string.zuhe_type));
				}
				enabledButtons.add(chuanButton2);
				enabledButtons.add(chuanButton3);
				enabledButtons.add(chuanButton4);
			} else if (GoalsCollector.collectSelectedGoalsPlays(OperationDataManager.getInstance().getGoalsInfoMap())
					.size() > 0) {
				chuanButton7.setEnabled(false);
				chuanButton8.setEnabled(false);
				if (XSHApplication.danType == 1 || XSHApplication.danType == 4) {
					enabledButtons.add(chuanButton1);
					chuanButton1.setText(getResources().getString(R.string.dan_guan));
				} else {
					chuanButton1.setEnabled(false);
					chuanButton1.setText(getResources().getString(R.string.zuhe_type));
				}
				enabledButtons.add(chuanButton2);
				enabledButtons.add(chuanButton3);
				enabledButtons.add(chuanButton4);
				enabledButtons.add(chuanButton5);
				enabledButtons.add(chuanButton6);
			} else {
				if (XSHApplication.danType == 1 || XSHApplication.danType == 4) {
					enabledButtons.add(chuanButton1);
					chuanButton1.setText(getResources().getString(R.string.dan_guan));
				} else {
					chuanButton1.setEnabled(false);
					chuanButton1.setText(getResources().getString(R.string.zuhe_type));
				}
				enabledButtons.add(chuanButton2);
				enabledButtons.add(chuanButton3);
				enabledButtons.add(chuanButton4);
				enabledButtons.add(chuanButton5);
				enabledButtons.add(chuanButton6);
				enabledButtons.add(chuanButton7);
				enabledButtons.add(chuanButton8);
			}
		} else {
			// Single-group mode: sfc (402) offers only buttons 1 to 4 and attaches no click
			// listener to 5 to 8. Types 401 and 403 offer all eight.
			switch (lotteryType) {
			case 401:
				chuanButton1.setOnClickListener(this);
				chuanButton2.setOnClickListener(this);
				chuanButton3.setOnClickListener(this);
				chuanButton4.setOnClickListener(this);
				chuanButton5.setOnClickListener(this);
				chuanButton6.setOnClickListener(this);
				chuanButton7.setOnClickListener(this);
				chuanButton8.setOnClickListener(this);
				if (XSHApplication.danType == 1 || XSHApplication.danType == 4) {
					enabledButtons.add(chuanButton1);
					chuanButton1.setText(getResources().getString(R.string.dan_guan));
				} else {
					chuanButton1.setEnabled(false);
					chuanButton1.setText(getResources().getString(R.string.zuhe_type));
				}
				enabledButtons.add(chuanButton2);
				enabledButtons.add(chuanButton3);
				enabledButtons.add(chuanButton4);
				enabledButtons.add(chuanButton5);
				enabledButtons.add(chuanButton6);
				enabledButtons.add(chuanButton7);
				enabledButtons.add(chuanButton8);
				break;
			case 402:
				chuanButton1.setOnClickListener(this);
				chuanButton2.setOnClickListener(this);
				chuanButton3.setOnClickListener(this);
				chuanButton4.setOnClickListener(this);
				chuanButton5.setEnabled(false);
				chuanButton6.setEnabled(false);
				chuanButton7.setEnabled(false);
				chuanButton8.setEnabled(false);
				// dan is allowed
				if (XSHApplication.danType == 1 || XSHApplication.danType == 4) {
					enabledButtons.add(chuanButton1);
					chuanButton1.setText(getResources().getString(R.string.dan_guan));
				} else {
					chuanButton1.setEnabled(false);
					chuanButton1.setText(getResources().getString(R.string.zuhe_type));
				}
				enabledButtons.add(chuanButton2);
				enabledButtons.add(chuanButton3);
				enabledButtons.add(chuanButton4);
				break;
			case 403:
				chuanButton1.setOnClickListener(this);
				chuanButton2.setOnClickListener(this);
				chuanButton3.setOnClickListener(this);
				chuanButton4.setOnClickListener(this);
				chuanButton5.setOnClickListener(this);
				chuanButton6.setOnClickListener(this);
				chuanButton7.setOnClickListener(this);
				chuanButton8.setOnClickListener(this);
				if (XSHApplication.danType == 1 || XSHApplication.danType == 4) {
					enabledButtons.add(chuanButton1);
					chuanButton1.setText(getResources().getString(R.string.dan_guan));
				} else {
					chuanButton1.setEnabled(false);
					chuanButton1.setText(getResources().getString(R.string.zuhe_type));
				}
				enabledButtons.add(chuanButton2);
				enabledButtons.add(chuanButton3);
				enabledButtons.add(chuanButton4);
				enabledButtons.add(chuanButton5);
				enabledButtons.add(chuanButton6);
				enabledButtons.add(chuanButton7);
				enabledButtons.add(chuanButton8);
				break;
			}
		}
	}

	/**
	 * Decides, for each offered button, whether its option fits the current games and dans, and
	 * drops options that no longer fit from chuan before reading the pass string back.
	 */
	private void refreshChuanButtons(boolean fromUser) {
		Logger.log("validNum %1$s", selectedCount);
		// At exactly the minimum number of games the first position is switched on automatically,
		// since it is the only option that can apply.
		if (selectedCount == 2 - chuanBase) {
			updateChuanMethod(1, true);
		}
		countValidDan();
		// looking for some enabling buttons !
		for (int i = 0; i < enabledButtons.size(); i++) {
			// Position i needs i + 2 - chuanBase games. It is disabled when there are too few
			// games overall, when it needs more games than are selected, or when more dans are
			// checked than it allows. With chuanBase 0, 3 games and no dans, i = 0 and 1 stay
			// enabled and i = 2 is disabled because 2 > 3 - 2.
			if (selectedCount <= 1 - chuanBase || i > selectedCount - 2 + chuanBase || validDanCount > i + 1 - chuanBase) {
				enabledButtons.get(i).setEnabled(false);
				enabledButtons.get(i).setBackgroundResource(R.color.white);
				enabledButtons.get(i).setTextColor(getResources().getColor(R.color.color_bababa));
				// Clearing the bit of a disabled position keeps chuan from pricing an option the
				// user can no longer see as selectable.
				updateChuanMethod(1 << i, false);
			} else {
				enabledButtons.get(i).setEnabled(true);
				refreshChuanButton(i);
			}
		}
		loadChuanMethod();
		// Dan states are updated on the list that is actually shown: the combined map in mixed
		// mode, otherwise the map of the current type.
		switch (lotteryType) {
		case 401:
			if (countGroupTypes() > 1) {
				updateDanStatus(allAdapter, basketAllInfoMap, fromUser);
			} else {
				updateDanStatus(mixtureAdapter, mixturePassMap, fromUser);
			}
			break;
		case 402:
			if (countGroupTypes() > 1) {
				updateDanStatus(allAdapter, basketAllInfoMap, fromUser);
			} else {
				updateDanStatus(sfcAdapter, sfcInfoMap, fromUser);
			}
			break;
		case 403:
			if (countGroupTypes() > 1) {
				updateDanStatus(allAdapter, basketAllInfoMap, fromUser);
			} else {
				updateDanStatus(dxfAdapter, dxfPassMap, fromUser);
			}
			break;
		default:
			updateDanStatus(allAdapter, basketAllInfoMap, fromUser);
			break;
		}
	}

	/**
	 * Sets which rows may still be marked as dan (banker) games. A row that is not picked always
	 * ends INVALID, CHECKED dans are kept unless every dan is cleared, and the adapter is notified
	 * after each pass over the map.
	 */
	private void updateDanStatus(BaseAdapter baseAdapter, Map<String, ? extends LotteryInfo> infoMap, boolean fromUser) {
		// At or under the minimum number of games a dan makes no sense, so a user change clears
		// them all. A call that is not from the user falls through and keeps the restored dans.
		if (selectedCount <= 2 - chuanBase) {
			if (fromUser) {
				for (LotteryInfo lotteryInfo : infoMap.values()) {
					lotteryInfo.setSelectDanStatus(LotteryDanStatus.INVALID);
				}
				baseAdapter.notifyDataSetChanged();
				return;
			}
		}
		if (TextUtils.isEmpty(chuanMethod)) {
			// With no pass chosen, one game must stay free. Once all but one are dans, the
			// unchecked rows are locked. For 4 games with 3 dans, the last game becomes INVALID.
			if (validDanCount == selectedCount - 1) {
				for (LotteryInfo lotteryInfo : infoMap.values()) {
					if (lotteryInfo.getSelectDanStatus() != LotteryDanStatus.CHECKED) {
						lotteryInfo.setSelectDanStatus(LotteryDanStatus.INVALID);
					}
				}
				baseAdapter.notifyDataSetChanged();
			} else {
				for (LotteryInfo lotteryInfo : infoMap.values()) {
					if (!lotteryInfo.isSelectPlay()) {
						lotteryInfo.setSelectDanStatus(LotteryDanStatus.INVALID);
					} else {
						if (lotteryInfo.getSelectDanStatus() == LotteryDanStatus.INVALID) {
							lotteryInfo.setSelectDanStatus(LotteryDanStatus.UNCHECKED);
						}
					}
				}
				baseAdapter.notifyDataSetChanged();
			}
		} else {
			// The first number of the pass string is treated as the game count of the chosen
			// option, for example 3 for "3" or "3,…".
			int currentChuanNum = 0;
			if (chuanMethod.indexOf(",") != -1) {
				String[] methodArray = chuanMethod.split(",", -1);
				currentChuanNum = Integer.valueOf(methodArray[0]);
			} else {
				currentChuanNum = Integer.valueOf(chuanMethod);
			}
			// An option that uses every selected game leaves no room for dans, so all are cleared.
			if (currentChuanNum == selectedCount) {
				for (LotteryInfo lotteryInfo : infoMap.values()) {
					lotteryInfo.setSelectDanStatus(LotteryDanStatus.INVALID);
				}
				baseAdapter.notifyDataSetChanged();
			} else {
				// The option needs one free game beyond the dans. For a 3-game option with 2 dans,
				// the remaining picked rows lock. With fewer dans they are reopened as UNCHECKED,
				// and when the option is smaller than dans + 1 nothing changes here.
				if (currentChuanNum == validDanCount + 1) {
					for (LotteryInfo lotteryInfo : infoMap.values()) {
						if (lotteryInfo.isSelectPlay() && lotteryInfo.getSelectDanStatus() != LotteryDanStatus.CHECKED) {
							lotteryInfo.setSelectDanStatus(LotteryDanStatus.INVALID);
						}
					}
					baseAdapter.notifyDataSetChanged();
				} else if (currentChuanNum > validDanCount + 1) {
					for (LotteryInfo lotteryInfo : infoMap.values()) {
						if (!lotteryInfo.isSelectPlay()) {
							lotteryInfo.setSelectDanStatus(LotteryDanStatus.INVALID);
						} else {
							if (lotteryInfo.getSelectDanStatus() == LotteryDanStatus.INVALID) {
								lotteryInfo.setSelectDanStatus(LotteryDanStatus.UNCHECKED);
							}
						}
					}
					baseAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * Reads the singleton maps, not the local ones. The local copies of the mixture and dxf maps
	 * hold the same entry objects, so marks made in the list are counted.
	 */
	private void countValidDan() {
		validDanCount = 0;
		if (countGroupTypes() > 1) {
			for (LotteryInfo lotteryInfo : OperationDataManager.getInstance().getBasketballAllInfoMap().values()) {
				if (lotteryInfo.getSelectDanStatus() == LotteryDanStatus.CHECKED) {
					validDanCount++;
				}
			}
		} else {
			// In single-type mode, type 401 also counts dxf dans by falling into case 403. Type
			// 402 counts the sfc dans.
			switch (lotteryType) {
			case 401:
				for (LotteryInfo lotteryInfo : OperationDataManager.getInstance().getMixturePassInfoMap3().values()) {
					if (lotteryInfo.getSelectDanStatus() == LotteryDanStatus.CHECKED) {
						validDanCount++;
					}
				}
				// fall through: the dxf dans are counted too
			case 403:
				for (LotteryInfo lotteryInfo : OperationDataManager.getInstance().getDxfPassInfoMap().values()) {
					if (lotteryInfo.getSelectDanStatus() == LotteryDanStatus.CHECKED) {
						validDanCount++;
					}
				}
				break;
			case 402:
				for (LotteryInfo lotteryInfo : OperationDataManager.getInstance().getSfcInfoMap().values()) {
					if (lotteryInfo.getSelectDanStatus() == LotteryDanStatus.CHECKED) {
						validDanCount++;
					}
				}
				break;
			}
		}
		// Written to standard output in addition to the Logger calls elsewhere.
		StringBuilder sb = new StringBuilder();
		sb.append("valid dan num : ").append(validDanCount);
		System.out.println(sb.toString());
	}

	private void loadChuanMethod() {
		// Reads the pass string starting at position chuanBase, the same offset that the button
		// positions use.
		chuanMethod = chuan.getChuanMethod(0 + chuanBase);
	}

	private void updateChuanMethod(int base, boolean isAdd) {
		// isAdd true sets the option at the given bit mask, false clears it. Callers pass 1 <<
		// position.
		chuan.resetChuanMethod(base, isAdd);
	}

	/**
	 * Paints one offered button as selected or not, following chuan. The index is an
	 * enabledButtons index, so it must lie within the offered buttons.
	 */
	private void refreshChuanButton(int index) {
		if (enabledButtons.size() == 0) {
			return;
		}
		setChuanButtonState(enabledButtons.get(index), chuan.isSelect(index));
	}

	/**
	 * Counts rows whose play is picked in the map of the current mode. A map that has not been set
	 * up counts as 0, which keeps the pass buttons disabled.
	 */
	private int countSelectedPlays() {
		int totalCount = 0;
		if (countGroupTypes() > 1) {
			for (LotteryInfo lotteryInfo : basketAllInfoMap.values()) {
				if (lotteryInfo.isSelectPlay()) {
					totalCount++;
				}
			}
		} else {
			switch (lotteryType) {
			case 401:
				Logger.log("%1$s----%2$s", lotteryType, mixturePassMap);
				if (mixturePassMap != null) {
					for (LotteryInfo lotteryInfo : mixturePassMap.values()) {
						if (lotteryInfo.isSelectPlay()) {
							totalCount++;
						}
					}
				}
				break;
			case 402:
				Logger.log("%1$s----%2$s", lotteryType, sfcInfoMap);
				if (sfcInfoMap != null) {
					for (LotteryInfo lotteryInfo : sfcInfoMap.values()) {
						if (lotteryInfo.isSelectPlay()) {
							totalCount++;
						}
					}
				}
				break;
			case 403:
				Logger.log("%1$s----%2$s", lotteryType, dxfPassMap);
				if (dxfPassMap != null) {
					for (LotteryInfo lotteryInfo : dxfPassMap.values()) {
						if (lotteryInfo.isSelectPlay()) {
							totalCount++;
						}
					}
				}
				break;
			}
		}
		return totalCount;
	}

	@Override
	protected void onButtonClick(View v) {
		switch (v.getId()) {
		// Buttons 1 to 8 pass indexes -1 to 6, that is the button number minus 2. selectChuan adds
		// chuanBase to turn this into a chuan position.
		case R.id.lottery_select_chuan_1:
			selectChuan(true, -1, true);
			break;
		case R.id.lottery_select_chuan_2:
			selectChuan(false, 0, true);
			break;
		case R.id.lottery_select_chuan_3:
			selectChuan(false, 1, true);
			break;
		case R.id.lottery_select_chuan_4:
			selectChuan(false, 2, true);
			break;
		case R.id.lottery_select_chuan_5:
			selectChuan(false, 3, true);
			break;
		case R.id.lottery_select_chuan_6:
			selectChuan(false, 4, true);
			break;
		case R.id.lottery_select_chuan_7:
			selectChuan(false, 5, true);
			break;
		case R.id.lottery_select_chuan_8:
			selectChuan(false, 6, true);
			break;
		case R.id.lottery_select_result_pay_button:
			// Payment checks run in order: the minimum number of games (2 - chuanBase, hence two
			// messages), a chosen pass, then login. A missing login returns through
			// onActivityResult with request code 0.
			if (selectedCount < 2 - chuanBase) {
				if (chuanBase == 0) {
					showToast(R.string.lottery_select_least_two);
				} else {
					showToast(R.string.lottery_select_least_one);
				}
				break;
			}
			if (TextUtils.isEmpty(chuanMethod)) {
				showToast(R.string.lottery_select_pay_method);
				break;
			}
			if (!UserSession.isLoggedIn()) {
				Intent intent = new Intent(this, LoginActivity.class);
				intent.putExtra("willgotoactivity", 17);
				startActivityForResult(intent, 0);
				break;
			}
			submitOrder();
			break;
		}
	}

	/**
	 * Selects a pass position, repaints that button, keeps the position for a later revert, then
	 * revalidates all buttons and reprices. toUser is passed on as fromUser, so the dan states are
	 * reset only for real taps.
	 */
	private void selectChuan(boolean isDan, int index, boolean toUser) {
		chuan.setChuan(0 + chuanBase + index);
		refreshChuanButton(0 + chuanBase + index);
		selectedChuan = 0 + chuanBase + index;
		refreshChuanButtons(toUser);
		refreshAmount();
	}

	/**
	 * Visual selection only. Enabled state is handled by refreshChuanButtons.
	 */
	private void setChuanButtonState(TextView tv, boolean select) {
		if (select) {
			tv.setBackgroundResource(R.drawable.common_button_ff9933);
			tv.setTextColor(getResources().getColor(R.color.white));
		} else {
			tv.setBackgroundResource(R.drawable.common_button_c6c3bd);
			tv.setTextColor(getResources().getColor(R.color.color_666666));
		}
	}

	@Override
	protected void onRightImageClick(View v) {
		super.onRightImageClick(v);
		// Opens the help page in the in-app web view.
		openWebView(this, "帮助信息", "http://app.lottery.example/v1.0/help/help?type=home_206_help");
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Logger.log("LotterySelectActivity---onNewIntent");
		// Only the type changes here. Buttons, adapters and maps set up in setupViews are not
		// rebuilt.
		lotteryType = intent.getIntExtra("type", 401);
	}

	@Override
	protected void onStart() {
		super.onStart();
		Logger.log("LotterySelectActivity---onStart");
	}

	/**
	 * Counts how many of the five play groups (score, goals, sfc, mixture, dxf) have at least one
	 * selected play. A count above 1 switches the whole screen to mixed mode.
	 */
	public static int countGroupTypes() {
		int num = 0;
		if (ScoreCollector.collectSelectedScorePlays(OperationDataManager.getInstance().getScoreInfoMap()).size() > 0) {
			num++;
		}
		if (GoalsCollector.collectSelectedGoalsPlays(OperationDataManager.getInstance().getGoalsInfoMap()).size() > 0) {
			num++;
		}
		if (SfcPlaySorter.sortedSfcPlays(OperationDataManager.getInstance().getSfcInfoMap()).size() > 0) {
			num++;
		}
		if (MixturePassSelectionE.sortedSelectedPlays(OperationDataManager.getInstance().getMixturePassInfoMap3()).size() > 0) {
			num++;
		}
		if (DxfPassCollector.collectSelectedDxfPlays(OperationDataManager.getInstance().getDxfPassInfoMap()).size() > 0) {
			num++;
		}
		return num;
	}

	/**
	 * Mixed mode binds the combined adapter. Otherwise at most one group has selections, so at
	 * most one of the three setups below binds the list. Score and goals have no single-group
	 * adapter here.
	 */
	private void setupAdapters(boolean isRefersh) {
		if (countGroupTypes() > 1) {
			setupAllAdapter(isRefersh);
		} else {
			if (MixturePassSelectionE.sortedSelectedPlays(OperationDataManager.getInstance().getMixturePassInfoMap3())
					.size() > 0) {
				setupMixtureAdapter(isRefersh);
			}
			if (DxfPassCollector.collectSelectedDxfPlays(OperationDataManager.getInstance().getDxfPassInfoMap()).size() > 0) {
				setupDxfAdapter(isRefersh);
			}
			if (SfcPlaySorter.sortedSfcPlays(OperationDataManager.getInstance().getSfcInfoMap()).size() > 0) {
				setupSfcAdapter(isRefersh);
			}
		}
	}

	@SuppressWarnings("unchecked")
	private void markDanSelected(Map<String, LotteryBasketBallAllInfo> result) {
		List<LotteryBasketBallAllInfo> selectionList = BasketballAggregator
				.collectBasketballSelections();
		for (int i = 0, size = selectionList.size(); i < size; i++) {
			if ((OperationDataManager.getInstance().getSfcInfoMap() != null)
					&& (OperationDataManager.getInstance().getSfcInfoMap().get(
							selectionList.get(i).getPlayInfo().event_id) != null)
					&& (OperationDataManager.getInstance().getSfcInfoMap()
							.get(selectionList.get(i).getPlayInfo().event_id).getDanStatusValue() == 1)) {
				result.get(selectionList.get(i).getPlayInfo().event_id).setSelectDanStatus(
						LotteryDanStatus.CHECKED);
			}
			if ((OperationDataManager.getInstance().getMixturePassInfoMap3() != null)
					&& (OperationDataManager.getInstance().getMixturePassInfoMap3().get(
							selectionList.get(i).getPlayInfo().event_id) != null)
					&& (OperationDataManager.getInstance().getMixturePassInfoMap3()
							.get(selectionList.get(i).getPlayInfo().event_id).getDanStatusValue() == 1)) {
				result.get(selectionList.get(i).getPlayInfo().event_id).setSelectDanStatus(
						LotteryDanStatus.CHECKED);
			}
			if ((OperationDataManager.getInstance().getDxfPassInfoMap() != null)
					&& (OperationDataManager.getInstance().getDxfPassInfoMap().get(
							selectionList.get(i).getPlayInfo().event_id) != null)
					&& (OperationDataManager.getInstance().getDxfPassInfoMap()
							.get(selectionList.get(i).getPlayInfo().event_id).getDanStatusValue() == 1)) {
				result.get(selectionList.get(i).getPlayInfo().event_id).setSelectDanStatus(
						LotteryDanStatus.CHECKED);
			}
		}
	}

	@SuppressWarnings("unchecked")
	private void setupAllAdapter(boolean isRefersh) {
		// Runs only the first time. On a fresh start the singleton's combined map is refilled from
		// the aggregator. After recreation the restored map is used as is, then dans are marked
		// and the list is sized to its rows.
		if (basketAllInfoMap == null) {
			if (isFreshStart) {
				OperationDataManager.getInstance().clearBasketballAllInfoMap();
				for (int i = 0; i < BasketballAggregator.collectBasketballSelections().size(); i++) {
					OperationDataManager.getInstance().putBasketballAllInfoEntry(
							BasketballAggregator.collectBasketballSelections().get(i));
				}
			}
			basketAllInfoMap = (Map<String, LotteryBasketBallAllInfo>) OperationDataManager.getInstance()
					.getBasketballAllInfoMap();
			markDanSelected(basketAllInfoMap);
			allAdapter = new BasketballDanSelectAdapter(this, basketAllInfoMap, messageHandler, isRefersh);
			allAdapter.setListener(this);
			resultListView.setAdapter(allAdapter);
			CommonUtils.fitListViewHeight(resultListView);
		}
	}

	@SuppressWarnings("unchecked")
	private void setupSfcAdapter(boolean isRefersh) {
		// Uses the singleton's sfc map directly, so changes made through the adapter land in the
		// shared map.
		if (sfcInfoMap == null) {
			sfcInfoMap = (Map<String, LotterySFCInfo>) OperationDataManager.getInstance().getSfcInfoMap();
			sfcAdapter = new SfcSelectAdapter(this, sfcInfoMap, messageHandler, isRefersh);
			sfcAdapter.setCallback(this);
			resultListView.setAdapter(sfcAdapter);
			CommonUtils.fitListViewHeight(resultListView);
		}
	}

	@SuppressWarnings("unchecked")
	private void setupMixtureAdapter(boolean isRefersh) {
		if (mixturePassMap == null) {
			// The copy holds the same entry objects as the singleton map, so dan and play changes
			// reach both. Removing keys affects only the copy.
			mixturePassMap = (Map<String, LotteryMixturePassInfo>) new HashMap<String, LotteryMixturePassInfo>(
					OperationDataManager.getInstance().getMixturePassInfoMap3());
			mixtureAdapter = new LotteryMixturePassAdapter2(this, mixturePassMap, isRefersh);
			mixtureAdapter.setListener(this);
			resultListView.setAdapter(mixtureAdapter);
			CommonUtils.fitListViewHeight(resultListView);
		}
	}

	@SuppressWarnings("unchecked")
	private void setupDxfAdapter(boolean isRefersh) {
		if (dxfPassMap == null) {
			// Copied the same way as the mixture map. countValidDan still reads the singleton map.
			dxfPassMap = (Map<String, LotteryDXFPassInfo>) new HashMap<String, LotteryDXFPassInfo>(
					OperationDataManager.getInstance().getDxfPassInfoMap());
			dxfAdapter = new DxfSelectAdapter(this, dxfPassMap, isRefersh);
			dxfAdapter.setSelectionListener(this);
			resultListView.setAdapter(dxfAdapter);
			CommonUtils.fitListViewHeight(resultListView);
		}
	}

	@Override
	public void onSelectionChanged() {
		refreshAll();
	}

	private void submitOrder() {
		// The 100000 cap is checked again here, because the multiple can be changed after the
		// amount was shown.
		if (totalAmount > 100000) {
			showPromptRes(R.string.bel_money_max);
			return;
		}
		OrderRequest orderRequest = new OrderRequest();
		// Mixed mode orders as sub type 404 with the combined map. Otherwise the sub type is
		// lotteryType and the request is built from that type's map.
		orderRequest.setLotteryType(4);
		orderRequest.setMultiple(multiple);
		orderRequest.setChuanMethod(chuanMethod);
		orderRequest.setAmount(totalAmount);
		OrderTask orderTask = null;
		if (countGroupTypes() > 1) {
			orderRequest.setLotterySubType(404);
			orderRequest.setMethod("jclq_hh");
			orderTask = new BasketballAllPayRequest(basketAllInfoMap, orderRequest);
		} else {
			orderRequest.setLotterySubType(lotteryType);
			switch (lotteryType) {
			case 401:
				orderRequest.setMethod("jclq_hh");
				orderTask = new MixturePassPayRequest(mixturePassMap, orderRequest);
				break;
			case 402:
				orderRequest.setMethod("jclq_sfc");
				orderTask = new SfcPayRequest(sfcInfoMap, orderRequest);
				break;
			case 403:
				orderRequest.setMethod("jclq_dxf");
				orderTask = new DxfPayRequest(dxfPassMap, orderRequest);
				break;
			}
		}
		payOrder(orderTask.buildPayload());
	}

	private void gotoMyLottery() {
		// The keyboard is hidden before leaving so it does not stay over the next screen. finish
		// drops this screen from the back stack.
		CommonUtils.hideKeyboard(LotteryBasketballSelectActivity.this, numEditText);
		Intent intent = new Intent(this, MyLotteryActivity.class);
		intent.putExtra("isrefersh", true);
		startActivity(intent);
		finish();
	}

	private void refreshTitle() {
		// Must run first in refreshAll: refreshOptions and refreshAmount read the selectedCount
		// set here.
		selectedCount = countSelectedPlays();
		titleView2.setText(getString(R.string.lottery_select_result_title, selectedCount,
				TimeFormatter.formatTime(String.valueOf(getEarliestCloseTime()))));
	}

	/**
	 * Returns the smallest close_sale_time among the rows of the current map, or 0 when the map is
	 * empty. The first row seeds the minimum: for 1700, 1650 and 1800 the result is 1650.
	 */
	private long getEarliestCloseTime() {
		long result = 0;
		if (countGroupTypes() > 1) {
			int indexofCall = 0;
			for (LotteryInfo lotteryInfo : basketAllInfoMap.values()) {
				if (indexofCall == 0) {
					result = Long.parseLong(lotteryInfo.getPlayInfo().close_sale_time);
				} else {
					if (result >= Long.parseLong(lotteryInfo.getPlayInfo().close_sale_time)) {
						result = Long.parseLong(lotteryInfo.getPlayInfo().close_sale_time);
					}
				}
				indexofCall++;
			}
		} else {
			switch (lotteryType) {
			case 401:
				int indexofM = 0;
				for (LotteryInfo lotteryInfo : mixturePassMap.values()) {
					if (indexofM == 0) {
						result = Long.parseLong(lotteryInfo.getPlayInfo().close_sale_time);
					} else {
						if (result >= Long.parseLong(lotteryInfo.getPlayInfo().close_sale_time)) {
							result = Long.parseLong(lotteryInfo.getPlayInfo().close_sale_time);
						}
					}
					indexofM++;
				}
				break;
			case 402:
				int indexofS = 0;
				for (LotteryInfo lotteryInfo : sfcInfoMap.values()) {
					if (indexofS == 0) {
						result = Long.parseLong(lotteryInfo.getPlayInfo().close_sale_time);
					} else {
						if (result >= Long.parseLong(lotteryInfo.getPlayInfo().close_sale_time)) {
							result = Long.parseLong(lotteryInfo.getPlayInfo().close_sale_time);
						}
					}
					indexofS++;
				}
				break;
			case 403:
				int indexofD = 0;
				for (LotteryInfo lotteryInfo : dxfPassMap.values()) {
					if (indexofD == 0) {
						result = Long.parseLong(lotteryInfo.getPlayInfo().close_sale_time);
					} else {
						if (result >= Long.parseLong(lotteryInfo.getPlayInfo().close_sale_time)) {
							result = Long.parseLong(lotteryInfo.getPlayInfo().close_sale_time);
						}
					}
					indexofD++;
				}
				break;
			}
		}
		return result;
	}

	private void refreshOptions() {
		refreshChuanButtons(false);
	}

	/**
	 * Prices the ticket only with enough games and a chosen pass, otherwise the amount and range
	 * reset to zero. The calculation runs in ChuanCalcTask and reports back through the callback.
	 */
	private void refreshAmount() {
		loadChuanMethod();
		// valid pass
		if (selectedCount >= 2 - chuanBase && !TextUtils.isEmpty(chuanMethod)) {
			Map<String, ? extends LotteryInfo> tempList = null;
			if (countGroupTypes() > 1) {
				tempList = basketAllInfoMap;
			} else {
				switch (lotteryType) {
				case 401:
					tempList = mixturePassMap;
					break;
				case 402:
					tempList = sfcInfoMap;
					break;
				case 403:
					tempList = dxfPassMap;
					break;
				}
			}

			ChuanCalcTask calcTask = new ChuanCalcTask(tempList, chuan);
			calcTask.setCallback(new OperationCallback() {
				@Override
				public void onOddsReceived(double[] r) {
					// Range bounds are scaled by the multiple and by 2 per bet. Bounds of 1.5 and
					// 12.0 with multiple 3 show 9.0 and 72.0.
					updateRangeMessage(r[0] * multiple * 2, r[1] * multiple * 2);
				}

				@Override
				public void onCodeReceived(int code) {
					// The bet count times the multiple goes on, and updateAmountDisplay doubles
					// it. 6 bets at multiple 3 gives 18 and a total of 36.
					updateAmountDisplay(code * multiple);
				}
			});
			calcTask.start();
		} else {
			resetAmount();
		}
	}

	private void refreshAll() {
		refreshTitle();
		refreshOptions();
		refreshAmount();
	}

	private void resetAmount() {
		updateAmountDisplay(0);
		updateRangeMessage(0, 0);
	}

	private void updateAmountDisplay(int amount1) {
		// The total is twice the amount, and it drives the pay button and the cap check below.
		totalAmount = amount1 * 2;
		updatePayButton(totalAmount);
		if (totalAmount > 100000) {
			// amount1 * 2 / multiple is the cost of one multiple. A result of 0 means even one
			// multiple is over 100000, so the dialog shows and the last pass is applied again
			// through setChuan and the revalidation. For example 200000 per multiple gives 100000
			// / 200000 = 0.
			if (100000 / (amount1 * 2 / multiple) == 0) {
				showOverMoneyDialog(LotteryBasketballSelectActivity.this);
				chuan.setChuan(selectedChuan);
				refreshChuanButton(selectedChuan);
				refreshChuanButtons(true);
				handler.post(rangeMessageRefresher);
			} else {
				// Otherwise the multiple drops to the largest that fits. 240000 at multiple 3
				// costs 80000 each, so the field becomes 1, and its watcher reprices.
				numEditText.setText(String.valueOf(100000 / (amount1 * 2 / multiple)));
			}
		} else {
			// The part after "=", up to the last character, is coloured, which covers the total in
			// the formatted text.
			String rangeString = getString(R.string.lottery_select_result_range_num, amount1 / multiple, multiple,
					totalAmount);
			int index = rangeString.indexOf("=");
			CommonUtils.setColoredText(numberView, getResources().getColor(R.color.color_ff9933), rangeString,
					index + 1, rangeString.length() - 1, 0);
		}
	}

	/**
	 * Shows the older saved range text again and stores it in slot 1 as well, so both slots match
	 * after a revert.
	 */
	private final Runnable rangeMessageRefresher = new Runnable() {
		@Override
		public void run() {
			String string = rangeMessages.get(0);
			int index = string.indexOf(":");
			CommonUtils.setColoredText(rangeMessageView, getResources().getColor(R.color.color_ff9933), string,
					index + 1, string.length(), 0);
			rangeMessages.remove(1);
			rangeMessages.add(1, string);
		}
	};

	private void updatePayButton(int amount) {
		// Payment is possible only for a positive total, so a zero amount after resetAmount
		// disables the button.
		if (amount > 0) {
			payButton.setBackgroundResource(R.drawable.lottery_main_commit_button_yellow);
			payButton.setClickable(true);
			payButton.setEnabled(true);
		} else {
			payButton.setBackgroundResource(R.drawable.lottery_main_commit_button_gray);
			payButton.setClickable(false);
			payButton.setEnabled(false);
		}
	}

	private void updateRangeMessage(double odds1, double maxOdds) {
		String rangeMessage = CommonUtils.formatRange(this, odds1, maxOdds);
		int index = rangeMessage.indexOf(":");
		CommonUtils.setColoredText(rangeMessageView, getResources().getColor(R.color.color_ff9933), rangeMessage,
				index + 1, rangeMessage.length(), 0);
		// Keeps a window of the last two texts: the new one is appended and the oldest dropped
		// once two exist.
		if (rangeMessages.size() < 2) {
			rangeMessages.add(rangeMessage);
		} else {
			rangeMessages.add(rangeMessage);
			rangeMessages.remove(0);
		}
	}

	/**
	 * Turns each edit of the multiple field into the multiple field value and reprices. setText
	 * inside onTextChanged runs this watcher again with the corrected text.
	 */
	private class AmountWatcher implements TextWatcher {
		private EditText editText;

		public AmountWatcher(EditText editText1) {
			editText = editText1;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			final int maxValue = 50000;
			String valueString = editText.getText().toString();
			int tmpValue;
			if (!TextUtils.isEmpty(valueString)) {
				tmpValue = Integer.valueOf(valueString);
				// 0 becomes 1 with the cursor after the digit. Values over 50000 are cut to 50000,
				// for example 60000 is shown as 50000.
				if (tmpValue == 0) {
					tmpValue = 1;
					editText.setText(String.valueOf(tmpValue));
					editText.setSelection(1);
				}
				if (tmpValue > maxValue) {
					tmpValue = maxValue;
					editText.setText(String.valueOf(tmpValue));
				}
				multiple = tmpValue;
			} else {
				// to reset lottery multiple
				tmpValue = 1;
				// An empty field prices as multiple 1 but is left empty, so the user can type a
				// new number.
				multiple = tmpValue;
			}
			CharSequence charSequence = editText.getText();
			if (charSequence instanceof Spannable) {
				Spannable spanText = (Spannable) charSequence;
				// Keeps the cursor at the end after the text is replaced above.
				Selection.setSelection(spanText, charSequence.length());
			}
			refreshAmount();
			Logger.log("editText input value : " + multiple);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Logger.log("LotterySelectActivity---onActivityResult");
		if (requestCode == 0) {// login activity
			Logger.log("from login ...");
		}
		// Only results carrying data are handled. Success asks the server for the status of
		// tradeNo, and any other value shows a dialog whose text stays empty unless it is fail or
		// cancel.
		if (data != null) {
			String msg = "";
			// 支付控件返回字符串:success、fail、cancel 分别代表支付成功，支付失败，支付取消
			String str = data.getExtras().getString("pay_result");
			if (!TextUtils.isEmpty(str)) {
				if (str.equalsIgnoreCase("success")) {
					checkPayStatus(tradeNo, "UnionPayMobileApp");
				} else {
					if (str.equalsIgnoreCase("fail")) {
						msg = "支付失败！";
					} else if (str.equalsIgnoreCase("cancel")) {
						msg = "用户取消了支付";
					}
					XSHAlertDialog.Builder builder = new XSHAlertDialog.Builder(this);
					builder.setTitle3("支付结果通知");
					builder.setMessage(msg);
					builder.setInverseBackgroundForced(true);
					builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.create().show();
				}

			}
		}
	}

	@Override
	protected void onBackClick(View v) {
		CommonUtils.hideKeyboard(LotteryBasketballSelectActivity.this, numEditText);
		finish();
	}

	@Override
	public void onBackPressed() {
		CommonUtils.hideKeyboard(LotteryBasketballSelectActivity.this, numEditText);
		finish();
	}

	/**
	 * Clears the selection maps of the current mode, both in the singleton and locally, and nulls
	 * the local fields so a later setup would rebuild them. enabledButtons is left null, which
	 * onDestroy checks for.
	 */
	private void clearSelections() {
		if (countGroupTypes() > 1) {
			OperationDataManager.getInstance().clearMixturePassInfoMap3();
			if (mixturePassMap != null) {
				mixturePassMap.clear();
				mixturePassMap = null;
			}
			OperationDataManager.getInstance().clearDxfPassInfoMap();
			if (dxfPassMap != null) {
				dxfPassMap.clear();
				dxfPassMap = null;
			}
			OperationDataManager.getInstance().clearSfcInfoMap();
			if (sfcInfoMap != null) {
				sfcInfoMap.clear();
				sfcInfoMap = null;
			}
			OperationDataManager.getInstance().clearBasketballAllInfoMap();
			if (basketAllInfoMap != null) {
				basketAllInfoMap.clear();
				basketAllInfoMap = null;
			}
		} else {
			switch (lotteryType) {
			case 401:
				OperationDataManager.getInstance().clearMixturePassInfoMap3();
				if (mixturePassMap != null) {
					mixturePassMap.clear();
					mixturePassMap = null;
				}
				break;
			case 402:
				OperationDataManager.getInstance().clearSfcInfoMap();
				if (sfcInfoMap != null) {
					sfcInfoMap.clear();
					sfcInfoMap = null;
				}
				break;
			case 403:
				OperationDataManager.getInstance().clearDxfPassInfoMap();
				if (dxfPassMap != null) {
					dxfPassMap.clear();
					dxfPassMap = null;
				}
				break;
			}
		}
		enabledButtons.clear();
		enabledButtons = null;
	}

	/**
	 * Static so other screens can show the same over-limit message. The OK listener does nothing
	 * of its own.
	 */
	public static void showOverMoneyDialog(Context activity) {
		new XSHAlertDialog.Builder(activity).setMessage(activity.getResources().getString(R.string.over_money))
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the pass state and empties the lists. enabledButtons may already be null after
		// clearSelections.
		chuan = null;
		if (enabledButtons != null) {
			enabledButtons.clear();
		}
		if (rangeMessages != null) {
			rangeMessages.clear();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onPayCallback(Activity cxt, String tn) {
		UPPayAssistEx.startPayByJAR(cxt, PayActivity.class, null, null, tn, "00");
	}
}
