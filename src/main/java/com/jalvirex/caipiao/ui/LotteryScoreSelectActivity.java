/*
 * Shows a bet-slip screen for the score selections held in OperationDataManager's shared score
 * map, and lets the user choose pass combinations ("chuan"), set a multiple and pay. Selection
 * changes, adapter messages and edits to the multiple all go through refreshAll or refreshRange.
 * Those recount selected plays and checked dan, enable or disable the pass buttons, update the dan
 * status of every entry, and start a ScoreChuanCalcTask that reports the stake count and bonus
 * range back through callbacks. Paying needs at least one selected play, a pass method and a
 * logged-in user. After payment the shared map is cleared and the app moves to the user's lottery
 * list.
 */
package com.jalvirex.caipiao.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;
import com.jalvirex.caipiao.R;
import com.jalvirex.caipiao.SelectionListener;
import com.jalvirex.caipiao.adapter.LotteryScoreSelectAdapter;
import com.jalvirex.caipiao.commons.dialog.XSHAlertDialog;
import com.jalvirex.caipiao.commons.log.Logger;
import com.jalvirex.caipiao.commons.model.OrderRequest;
import com.jalvirex.caipiao.commons.util.CommonUtils;
import com.jalvirex.caipiao.commons.util.LotteryCacheStore;
import com.jalvirex.caipiao.commons.util.TimeFormatter;
import com.jalvirex.caipiao.core.UserSession;
import com.jalvirex.caipiao.pay.request.ScorePayRequest;
import com.jalvirex.caipiao.operation.OperationCallback;
import com.jalvirex.caipiao.operation.OperationDataManager;
import com.jalvirex.caipiao.operation.ScoreChuanCalcTask;
import com.jalvirex.caipiao.operation.entity.DanStatus;
import com.jalvirex.caipiao.operation.entity.LotteryChuan;
import com.jalvirex.caipiao.operation.entity.LotteryScoreInfo;
import com.jalvirex.caipiao.response.OrderStakeDetailResponse;

import java.util.ArrayList;
import java.util.Map;

public class LotteryScoreSelectActivity extends BasicActivity implements SelectionListener {
	private View contentView;
	/**
	 * Eight pass buttons are looked up, but only the first four are wired to clicks and kept in
	 * chuanViews; the other four stay disabled.
	 */
	private TextView chuan1Text;
	private TextView chuan2Text;
	private TextView chuan3Text;
	private TextView chuan4Text;
	private TextView chuan5Text;
	private TextView chuan6Text;
	private TextView chuan7Text;
	private TextView chuan8Text;
	private EditText numEdit;
	private ListView listView;
	private TextView payButton;
	private TextView titleText;
	private TextView numberText;
	private TextView rangeMessageText;

	private RelativeLayout parentLayout;
	private LinearLayout bunchOneLayout;
	private LinearLayout bunchTwoLayout;
	private LinearLayout lineLayout;
	
	/**
	 * Holds the same map instance that OperationDataManager hands out, so dan and selection
	 * changes made by the adapter show up here without copying.
	 */
	private Map<String, LotteryScoreInfo> scoreInfoMap;
	private ArrayList<TextView> chuanViews = new ArrayList<TextView>();
	/**
	 * Bitmask-style pass selection: bit i is cleared with 1 << i, so index 0 is the single pass
	 * and index 1 the two-match pass.
	 */
	private LotteryChuan chuan;
	private LotteryScoreSelectAdapter adapter;
	/**
	 * Pass method string read back from chuan; its leading number before any comma is the pass
	 * size, and it is empty when no pass is chosen.
	 */
	private String chuanMethod = null;
	/**
	 * Number of plays with isSelectPlay true, recomputed by updateSelectCount; pass button i is
	 * offered only when i < selectedCount.
	 */
	private int selectedCount = 0;
	/**
	 * Number of entries whose dan status is CHECKED, recomputed by countValidDan before the pass
	 * buttons are refreshed.
	 */
	private int danCount = 0;
	/**
	 * Bet multiple taken from numEdit and kept between 1 and 50000 by MultipleTextWatcher.
	 */
	private int multiple = 1;
	/**
	 * Order amount, always twice the stake count already multiplied by multiple; startPay refuses
	 * amounts above 100000.
	 */
	private int totalMoney = 0;
	@Override
	public void setupViews(Bundle savedInstanceState) {
		// Uses contentView, so createContentView must already have run; on recreation the saved
		// pass bits and cached pass and score maps are restored before any view is refreshed.
		chuan = new LotteryChuan();
		if (savedInstanceState != null) {
			chuan.setChuanNum(savedInstanceState.getInt("lotteryChuan", 0));
			LotteryCacheStore.restoreJingcaiPasses();
			LotteryCacheStore.restoreScoreMaps();
		}
		initChuanViews(contentView);
		setRightTextRes(R.string.lottery_select_result_title_right_text);
		setTitleText(getIntent().getStringExtra("title"));
		// When "to" is 1, the screen reopens an existing order, so its multiple and passes are put
		// back after the normal setup.
		if (getIntent().getIntExtra("to", 0) == 1) {
			
			// The adapter has to exist before refreshAll, because the refresh methods read
			// scoreInfoMap and notify adapter.
			setupAdapter();
			refreshAll();
			OrderStakeDetailResponse.OrderStakeDetail orderStakeDetail = OperationDataManager.getInstance().getOrderStakeDetail();
			if (orderStakeDetail != null) {
				numEdit.setText(orderStakeDetail.lottery_multiple);
				int len = orderStakeDetail.chuan.size();
				for (int i = 0; i < len; i++) {
					// Each stored pass string starts with its size, so "3,1" gives index 2, the
					// button for a three-match pass.
					selectChuan(false, Integer.parseInt(orderStakeDetail.chuan.get(i).split(",", -1)[0]) - 1);
				}
			}
		}else {
			setupAdapter();
			refreshAll();
		}
	}
	
	@Override
	protected  void onSaveInstanceState(Bundle outState) {
		// Only the pass bits go into the Bundle; the score map is written to LotteryCacheStore,
		// which setupViews reads back.
		outState.putInt("lotteryChuan", chuan.getChuan());
		LotteryCacheStore.saveScoreMaps(scoreInfoMap);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	@SuppressLint("NewApi")
	@Override
	public View createContentView() {
		contentView = LayoutInflater.from(this).inflate(R.layout.lottery_select, null);
		listView = (ListView) contentView.findViewById(R.id.lottery_select_result_content_listview);
		payButton = (TextView) contentView.findViewById(R.id.lottery_select_result_pay_button);
		payButton.setOnClickListener(this);
		titleText = (TextView) contentView.findViewById(R.id.lottery_select_result_title);
		numberText = (TextView) contentView.findViewById(R.id.lottery_select_number);
		rangeMessageText = (TextView) contentView.findViewById(R.id.lottery_select_range_message);
		numEdit = (EditText) contentView.findViewById(R.id.lottery_select_edittext_num);
		parentLayout = (RelativeLayout) contentView.findViewById(R.id.parent_layout);
		
		bunchOneLayout = (LinearLayout) contentView.findViewById(R.id.lottery_select_result_bunch_one);
		bunchTwoLayout = (LinearLayout) contentView.findViewById(R.id.lottery_select_result_bunch_two);
		lineLayout = (LinearLayout) contentView.findViewById(R.id.line2);
		
		// Each edit recomputes multiple and reruns refreshRange, so the amount and bonus range
		// follow what is typed.
		numEdit.addTextChangedListener(new MultipleTextWatcher(numEdit));
		View footView = LayoutInflater.from(this).inflate(R.layout.lottery_add_more, null);
		listView.addFooterView(footView);
		// The footer closes this screen and returns to the previous selection screen to add more
		// matches.
		footView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonUtils.hideKeyboard(LotteryScoreSelectActivity.this, v);
				finish();
			}
		});
		numEdit.setOnTouchListener(new View.OnTouchListener() {
			@Override
			@SuppressLint("ClickableViewAccessibility")
			public boolean onTouch(View v, MotionEvent event) {
				// Hides the pass rows as soon as the multiple field is touched, leaving room for
				// the keyboard; returning false lets the EditText still handle the touch.
				setBunchVisible(false);
				numEdit.setFocusable(true);
				numEdit.setFocusableInTouchMode(true);
				numEdit.requestFocus();
				numEdit.findFocus();
				
				return false;
			}
		});
		int screenHeight = this.getWindowManager().getDefaultDisplay().getHeight();
		// A height change of more than a third of the screen counts as the soft keyboard opening
		// or closing.
		final int keyHeight = screenHeight / 3;
		parentLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right,
					int bottom, int oldLeft, int oldTop, int oldRight,int oldBottom) {
				// A shrink this large means the keyboard opened; the rows were already hidden by
				// the touch listener, so nothing is done.
				if (bottom != 0 && oldBottom != 0 && oldBottom-bottom > keyHeight) {
					return;
				} else if (oldBottom != 0 && bottom != 0 &&  bottom-oldBottom > keyHeight) {
					// layout grew back by more than a third of the screen: keyboard closed
					setBunchVisible(true);
				}
			}
		});
		return contentView;
	}
	
	/**
	 * Shows or hides both pass rows and their divider together, so the three views never get out
	 * of step.
	 */
	private void setBunchVisible(boolean visible) {
		if (visible) {
			bunchOneLayout.setVisibility(View.VISIBLE);
			bunchTwoLayout.setVisibility(View.VISIBLE);
			lineLayout.setVisibility(View.VISIBLE);
		}else {
			bunchOneLayout.setVisibility(View.GONE);
			bunchTwoLayout.setVisibility(View.GONE);
			lineLayout.setVisibility(View.GONE);
		}
	}
	
	private void initChuanViews(View parent) {
		chuan1Text = (TextView) parent.findViewById(R.id.lottery_select_chuan_1);
		chuan2Text = (TextView) parent.findViewById(R.id.lottery_select_chuan_2);
		chuan3Text = (TextView) parent.findViewById(R.id.lottery_select_chuan_3);
		chuan4Text = (TextView) parent.findViewById(R.id.lottery_select_chuan_4);
		chuan5Text = (TextView) parent.findViewById(R.id.lottery_select_chuan_5);
		chuan6Text = (TextView) parent.findViewById(R.id.lottery_select_chuan_6);
		chuan7Text = (TextView) parent.findViewById(R.id.lottery_select_chuan_7);
		chuan8Text = (TextView) parent.findViewById(R.id.lottery_select_chuan_8);
		chuan1Text.setOnClickListener(this);// 单关
		chuan2Text.setOnClickListener(this);
		chuan3Text.setOnClickListener(this);
		chuan4Text.setOnClickListener(this);
		chuan5Text.setEnabled(false);
		chuan6Text.setEnabled(false);
		chuan7Text.setEnabled(false);
		chuan8Text.setEnabled(false);
		// The first pass button is labelled as the single pass.
		chuan1Text.setText("单关");
		chuanViews.add(chuan1Text);
		chuanViews.add(chuan2Text);
		chuanViews.add(chuan3Text);
		chuanViews.add(chuan4Text);
	}
	
	private void refreshChuanSelection() {
		// With exactly one selected play, only the single pass is possible, so bit 1 is set before
		// the buttons are refreshed.
		if (selectedCount == 1) {
			setChuanSelected(1, true);
		}
		countValidDan();
		for (int i = 0; i < chuanViews.size(); i++) {
			// Button i is enabled only when at least i+1 plays are selected and the dan count does
			// not exceed i. For example, 3 plays and 1 dan enable indices 1 and 2 and disable
			// index 0. Disabled buttons also lose their bit, so a pass that is no longer valid
			// cannot stay chosen.
			if (selectedCount > 0 && i < selectedCount && danCount <= i) {
				chuanViews.get(i).setEnabled(true);
				refreshChuanButton(i);
			} else {
				chuanViews.get(i).setEnabled(false);
				chuanViews.get(i).setBackgroundResource(R.color.white);
				chuanViews.get(i).setTextColor(getResources().getColor(R.color.color_bababa));
				setChuanSelected(1 << i, false);
			}
		}
		// The method string is read again after bits may have been cleared, and updateDanStatus
		// relies on that fresh value.
		loadChuanMethod();
		updateDanStatus();
	}
	
	private void updateDanStatus() {
		// With zero or one selected play no dan is possible, so every entry is marked INVALID.
		if (selectedCount <= 1) {
			for (LotteryScoreInfo info : scoreInfoMap.values()) {
				info.setSelectDanStatus(DanStatus.LotteryDanStatus.INVALID);
			}
			adapter.notifyDataSetChanged();
			return;
		}
		
		if (TextUtils.isEmpty(chuanMethod)) {
			// With no pass chosen: once the dan count reaches selectedCount-1, only checked
			// entries keep their status. Otherwise, selected entries that were INVALID become
			// UNCHECKED and unselected entries become INVALID.
			if (danCount == (selectedCount-1)) {
				for (LotteryScoreInfo info : scoreInfoMap.values()) {
					if (info.getSelectDanStatus() == DanStatus.LotteryDanStatus.CHECKED) {
					}else {
						info.setSelectDanStatus(DanStatus.LotteryDanStatus.INVALID);	
					}
				}
				adapter.notifyDataSetChanged();
				return;	
			}else {
				for (LotteryScoreInfo info : scoreInfoMap.values()) {
					if (info.isSelectPlay()) {
						if (info.getSelectDanStatus() == DanStatus.LotteryDanStatus.INVALID) {
							info.setSelectDanStatus(DanStatus.LotteryDanStatus.UNCHECKED);
						}
					}else {
						info.setSelectDanStatus(DanStatus.LotteryDanStatus.INVALID);
					}
				}
				adapter.notifyDataSetChanged();
				return;
			}
		}
		
		// The pass size is the part before the first comma, or the whole string when there is no
		// comma, so "4,1" gives 4.
		int chuan = Integer.valueOf(chuanMethod.indexOf(",") != -1 ? chuanMethod.split(",", -1)[0] : chuanMethod);
		// A pass as large as the number of selected plays leaves nothing to hold as dan, so all
		// dan marks are dropped.
		if (chuan == selectedCount) {
			for (LotteryScoreInfo info : scoreInfoMap.values()) {
				info.setSelectDanStatus(DanStatus.LotteryDanStatus.INVALID);
			}
			adapter.notifyDataSetChanged();
			return;
		}else if (chuan == danCount + 1) {
			for (LotteryScoreInfo info : scoreInfoMap.values()) {
				if (info.isSelectPlay() && info.getSelectDanStatus() != DanStatus.LotteryDanStatus.CHECKED) {
					info.setSelectDanStatus(DanStatus.LotteryDanStatus.INVALID);
				}
			}
			adapter.notifyDataSetChanged();
			return;
		}else if (chuan > danCount + 1) {
			for (LotteryScoreInfo info : scoreInfoMap.values()) {
				if (info.isSelectPlay()) {
					if (info.getSelectDanStatus() == DanStatus.LotteryDanStatus.INVALID) {
						info.setSelectDanStatus(DanStatus.LotteryDanStatus.UNCHECKED);
					}
				}else {
					info.setSelectDanStatus(DanStatus.LotteryDanStatus.INVALID);
				}
			}
			adapter.notifyDataSetChanged();
			return;
		}
	}
	
	private void countValidDan() {
		danCount = 0;
		// Counts over OperationDataManager's map, which is the same map setupAdapter stored in
		// scoreInfoMap.
		Map<String, LotteryScoreInfo> info =  OperationDataManager.getInstance().getScoreInfoMap();
		for (LotteryScoreInfo lotteryinfo : info.values()) {
			if (lotteryinfo.getSelectDanStatus() == DanStatus.LotteryDanStatus.CHECKED) {
				danCount++;
			}
		}
		System.out.println(String.format("valid dan num : %1$s", danCount+""));
	}

	private void loadChuanMethod() {
		// Always reads the method for argument 1 from chuan, whatever passes are set.
		chuanMethod = chuan.getChuanMethod(1);
	}

	private void setChuanSelected(int val, boolean isSelected) {
		chuan.resetChuanMethod(val, isSelected);
	}

	private void refreshChuanButton(int id) {
		// Guards the index lookup below when the views list is empty.
		if (chuanViews.size() == 0) {
			return;
		}
		setStatus(chuanViews.get(id), chuan.isSelect(id));
	}
	
	private int countSelectedPlays() {
		int selectedCount = 0;
		for (LotteryScoreInfo info : scoreInfoMap.values()) {
			if (info.isSelectPlay()) {
				selectedCount++;
			}
		}
		return selectedCount;
	}

	@Override
	protected void onButtonClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.lottery_select_result_pay_button:
			// Logs every entry before checking that the order can be placed.
			for (LotteryScoreInfo info : scoreInfoMap.values()) {
				Logger.log(info.toString());
			}
			// Payment needs at least one selected play and a pass method. A user who is not logged
			// in goes to LoginActivity with request code 0 instead of paying.
			if (selectedCount < 1) {
				showToast(R.string.lottery_select_least_one);
			} else if (TextUtils.isEmpty(chuanMethod)) {
				showToast(R.string.lottery_select_pay_method);
			} else {
				if (!UserSession.isLoggedIn()) {
					Intent intent = new Intent(LotteryScoreSelectActivity.this, LoginActivity.class);
					intent.putExtra("willgotoactivity", 17);
					this.startActivityForResult(intent, 0);
				} else {
					startPay();
				}
			}
			break;
		case R.id.lottery_select_chuan_1:
			// Each button passes its zero-based index, which is the same bit position used in
			// chuan.
			selectChuan(false, 0);
			break;
		case R.id.lottery_select_chuan_2:
			selectChuan(false, 1);
			break;
		case R.id.lottery_select_chuan_3:
			selectChuan(false, 2);
			break;
		case R.id.lottery_select_chuan_4:
			selectChuan(false, 3);
			break;
		case R.id.lottery_select_chuan_5:
			selectChuan(false, 4);
			break;
		case R.id.lottery_select_chuan_6:
			selectChuan(false, 5);
			break;
		case R.id.lottery_select_chuan_7:
			selectChuan(false, 6);
			break;
		case R.id.lottery_select_chuan_8:
			selectChuan(false, 7);
			break;
		default:
			break;
		}
	}
	

	private void selectChuan(boolean needRefresh, int id) {
		// After the bit changes, the buttons, dan states and amount are all refreshed, so each
		// click is reflected on screen at once.
		chuan.setChuan(id);
		refreshChuanButton(id);
		refreshChuanSelection();
		refreshRange();
	}

	private void setStatus(TextView textView, boolean status) {
		if (status) {
			textView.setBackgroundResource(R.drawable.common_button_ff9933);
			textView.setTextColor(getResources().getColor(R.color.white));
		} else {
			textView.setBackgroundResource(R.drawable.common_button_c6c3bd);
			textView.setTextColor(getResources().getColor(R.color.color_666666));
		}
	}

	@Override
	protected void onRightImageClick(View v) {
		super.onRightImageClick(v);
		openWebView(LotteryScoreSelectActivity.this,
				"帮助信息", "http://app.lottery.example/v1.0/help/help?type=pay_help");
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Logger.log("LotteryScoreSelectActivity---onNewIntent");
	}

	private void setupAdapter() {
		// The adapter is built only once; later calls keep the existing map and adapter, so
		// setupViews can call this on both branches.
		if (scoreInfoMap == null) {
			scoreInfoMap = OperationDataManager.getInstance().getScoreInfoMap();
			// messageHandler routes adapter events to onMessage, while the callback routes
			// selection changes to onSelectionChanged.
			adapter = new LotteryScoreSelectAdapter(this, scoreInfoMap, messageHandler);
			adapter.setCallback(this);
			listView.setAdapter(adapter);
			CommonUtils.fitListViewHeight(listView);
		}
	}

	@Override
	public void onSelectionChanged() {
		refreshAll();
	}

	private void startPay() {
		// Orders above 100000 only show a prompt and are never sent.
		if (totalMoney > 100000) {
			showPromptRes(R.string.bel_money_max);
		} else {
			OrderRequest request = new OrderRequest();
			request.setLotteryType(2);
			request.setLotterySubType(203);
			request.setMultiple(multiple);
			request.setChuanMethod(chuanMethod);
			request.setAmount(totalMoney);
			request.setMethod("score");
			// ScorePayRequest turns the selected entries and the order fields into the payload
			// handed to payOrder.
			payOrder(new ScorePayRequest(scoreInfoMap, request).buildPayload());
		}
	}

	private void gotoMyLottery() {
		// The keyboard is hidden before this screen is finished so it does not stay open over
		// MyLotteryActivity.
		CommonUtils.hideKeyboard(LotteryScoreSelectActivity.this, numEdit);
		Intent intent = new Intent(LotteryScoreSelectActivity.this, MyLotteryActivity.class);
		intent.putExtra("isrefersh", true);
		startActivity(intent);
		finish();
	}

	private void updateSelectCount() {
		selectedCount = countSelectedPlays();
		// The title shows the selected count and the earliest close-sale time among all entries.
		titleText.setText(getString(R.string.lottery_select_result_title, selectedCount, TimeFormatter.formatTime(String.valueOf(getCloseSaleTime()))));
	}
	

	/**
	 * Returns the smallest close_sale_time in the map, parsed as a long; an empty map gives 0. For
	 * example, 1700 and 1600 give 1600.
	 */
	private long getCloseSaleTime() {
		long lowTime = 0;
		int i = 0;
		for (LotteryScoreInfo info : scoreInfoMap.values()) {
			if (i == 0) {
				lowTime = Long.parseLong(info.getPlayInfo().close_sale_time);
			}else {
				if (lowTime >= Long.parseLong(info.getPlayInfo().close_sale_time)) {
					lowTime = Long.parseLong(info.getPlayInfo().close_sale_time);
				}
			}
			i++;
		}
		return lowTime;
	}
	
	private void refreshChuan() {
		refreshChuanSelection();
	}
	
	private void refreshRange() {
		loadChuanMethod();
		// No selection shows 0 stakes, 0 multiple and 0 amount. A selection with no pass zeroes
		// the amount and bonus range and disables the pay button.
		if (selectedCount < 1) {
			numberText.setText(getString(R.string.lottery_select_result_range_num, 0, 0, 0));
		}else if (TextUtils.isEmpty(chuanMethod)) {
			showZeroRange();
		}else {
			// The task computes the stake count and bonus range for the current passes and reports
			// them through the callback.
			ScoreChuanCalcTask calcTask = new ScoreChuanCalcTask(scoreInfoMap, chuan);
			calcTask.setCallback(new OperationCallback() {
				@Override
				public void onOddsReceived(double[] value) {
					// Odds are scaled by the multiple and by 2 per stake, so a minimum of 1.5 with
					// multiple 3 shows a minimum bonus of 9.
					updateRangeMessage(value[0] * multiple * 2, value[1] * multiple * 2);
				}

				@Override
				public void onCodeReceived(int value) {
					// The stake count is multiplied here, so updateRange receives stakes times
					// multiple.
					updateRange(value * multiple);
				}
			});
			calcTask.start();
		}
	}
	
	/**
	 * Order matters: the count must be current before pass buttons are refreshed, and passes must
	 * be current before the range is calculated.
	 */
	private void refreshAll() {
		updateSelectCount();
		refreshChuan();
		refreshRange();
	}
	
	private void showZeroRange() {
		updateRange(0);
		updateRangeMessage(0, 0);
	}
	
	private void updateRange(int code) {
		// code already includes the multiple. For example, 6 stakes at multiple 3 gives code 18
		// and totalMoney 36, and the text shows 6, 3 and 36.
		totalMoney = 2 * code;
		updatePayButton(totalMoney);
		String rangeString = getString(R.string.lottery_select_result_range_num, code / multiple, multiple, totalMoney);
		int spanStart = rangeString.indexOf("=");
		// Colours the text from just after "=" up to, but not including, the last character.
		CommonUtils.setColoredText(numberText, getResources().getColor(R.color.color_ff9933), rangeString, spanStart + 1, rangeString.length() - 1, Typeface.NORMAL);
	}
	
	private class MultipleTextWatcher implements TextWatcher {

		private EditText inputEdit;
		
		public MultipleTextWatcher(EditText editText) {
			inputEdit = editText;
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
			String value = inputEdit.getText().toString();
			if (!TextUtils.isEmpty(value)) {
				// Zero is replaced by 1 and values above 50000 are clamped to 50000. setText fires
				// this watcher again, so refreshRange then runs with the corrected value; an empty
				// field means multiple 1.
				int num = Integer.valueOf(value);
				if (num == 0) {
					inputEdit.setText(String.valueOf(1));
					inputEdit.setSelection(1);
					multiple = 1;
				} else if (num > 50000) {
					inputEdit.setText(String.valueOf(50000));
					multiple = 50000;
				} else {
					multiple = num;
				}
			} else {
				multiple = 1;
			}
			refreshRange();
			Logger.log("editText input value : " + multiple);
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			
		}
	}
	
	private void updatePayButton(int totalMoney) {
		// The pay button is usable only when there is a positive amount.
		if (totalMoney > 0) {
			payButton.setBackgroundResource(R.drawable.lottery_main_commit_button_yellow);
			payButton.setClickable(true);
			payButton.setEnabled(true);
		}else {
			payButton.setBackgroundResource(R.drawable.lottery_main_commit_button_gray);
			payButton.setClickable(false);
			payButton.setEnabled(false);
		}
	}
	
	private void updateRangeMessage(double minBonus, double maxBonus) {
		String rangeMessage = CommonUtils.formatRange(this, minBonus, maxBonus);
		// Colours everything after the first ":" in the formatted range text.
		int spanStart = rangeMessage.indexOf(":");
		CommonUtils.setColoredText(rangeMessageText, getResources().getColor(R.color.color_ff9933), rangeMessage, spanStart + 1, rangeMessage.length(), Typeface.NORMAL);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Logger.log("LotterySelectActivity---onActivityResult");
		// Request code 0 is the login started from this screen; after that only the payment result
		// in the returned data is handled.
		if (requestCode == 0) {
			Logger.log("from login ...");
		}
		/*************************************************
		 * 处理银联手机支付控件返回的支付结果
		 ************************************************/
		if (data == null) {
			return;
		}
		String msg = "";
		/*
		 * 支付控件返回字符串:success、fail、cancel 分别代表支付成功，支付失败，支付取消
		 */
		String str = data.getExtras().getString("pay_result");
		if (!TextUtils.isEmpty(str)) {
			if (str.equalsIgnoreCase("success")) {
				// A reported success is checked again with checkPayStatus rather than being
				// accepted directly.
				checkPayStatus(tradeNo, "UnionPayMobileApp");

			} else {
				// Any value other than fail or cancel leaves msg empty, and the dialog still
				// appears.
				if (str.equalsIgnoreCase("fail")) {
					msg = "支付失败！";
				} else if (str.equalsIgnoreCase("cancel")) {
					msg = "用户取消了支付";
				}
				XSHAlertDialog.Builder builder = new XSHAlertDialog.Builder(this);
				builder.setTitle3("支付结果通知");
				builder.setMessage(msg);
				builder.setCancelable(true);
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
			}
		}
	}

	@Override
	protected void onBackClick(View v) {
		CommonUtils.hideKeyboard(LotteryScoreSelectActivity.this, numEdit);
		finish();
	}
	@Override
	public void onBackPressed() {
		CommonUtils.hideKeyboard(LotteryScoreSelectActivity.this, numEdit);
		finish();
	}

	private void releaseResources() {
		// Clears the shared score map as well as this screen's references; it runs only after
		// payment, in onPayFinished.
		OperationDataManager.getInstance().clearScoreInfoMap();
		scoreInfoMap = null;
		chuanViews.clear();
		chuanViews = null;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onMessage(Message msg) {
		switch (msg.what) {
		// Message 8 comes from the adapter through messageHandler and leads to a redraw and a full
		// recount. Message 1000 opens the login screen with request code 0.
		case 8:
			adapter.notifyDataSetChanged();
			refreshAll();
			break;
		case 1000:
			Intent intent = new Intent(LotteryScoreSelectActivity.this, LoginActivity.class);
			intent.putExtra("willgotoactivity", 17);
			this.startActivityForResult(intent, 0);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onPayFinished() {
		// Releases the map before navigating, so the next selection starts empty.
		releaseResources();
		gotoMyLottery();
	}

	@Override
	public void onPayCallback(Activity activity, String tradeno) {
		// Hands the trade number to the UnionPay payment activity; its result returns through
		// onActivityResult.
		UPPayAssistEx.startPayByJAR(activity, PayActivity.class, null, null,
				tradeno, "00");
	}
}
