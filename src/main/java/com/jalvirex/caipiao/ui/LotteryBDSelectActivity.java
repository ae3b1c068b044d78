/*
 * Review and checkout screen for plays already selected in the shared OperationDataManager map:
 * the user picks combination buttons, sets a bet multiple, sees cost and prize range, and submits
 * a payment order. createContentView inflates the views and stores rootView, which setupViews then
 * uses to wire the combination buttons. onStart builds the adapter and calls refreshViews, which
 * recounts validNum, re-enables buttons and dan states, and starts a ChuanCalcTask whose callbacks
 * fill in money and prize. Most methods share validNum, defaultString, chuan, betTimes and
 * totalMoney. The pay button leads to login or submitOrder, and payment results come back through
 * onActivityResult.
 */
package com.jalvirex.caipiao.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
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
import com.jalvirex.caipiao.adapter.LotteryHalfInfoAdapter;
import com.jalvirex.caipiao.adapter.MixturePassAdapter4;
import com.jalvirex.caipiao.commons.model.OrderRequest;
import com.jalvirex.caipiao.commons.util.CommonUtils;
import com.jalvirex.caipiao.commons.util.LotteryCacheStore;
import com.jalvirex.caipiao.commons.util.TimeFormatter;
import com.jalvirex.caipiao.commons.log.Logger;
import com.jalvirex.caipiao.commons.dialog.XSHAlertDialog;
import com.jalvirex.caipiao.core.UserSession;
import com.jalvirex.caipiao.core.XSHApplication;
import com.jalvirex.caipiao.pay.task.OrderTask;
import com.jalvirex.caipiao.pay.request.MixturePassPayRequest;
import com.jalvirex.caipiao.operation.OperationCallback;
import com.jalvirex.caipiao.operation.OperationDataManager;
import com.jalvirex.caipiao.operation.ChuanCalcTask;
import com.jalvirex.caipiao.operation.MixturePassSelectionD;
import com.jalvirex.caipiao.operation.entity.DanStatus.LotteryDanStatus;
import com.jalvirex.caipiao.operation.entity.LotteryChuan;
import com.jalvirex.caipiao.operation.entity.LotteryInfo;
import com.jalvirex.caipiao.operation.entity.LotteryMixturePassInfo;
import com.jalvirex.caipiao.response.OrderStakeDetailResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LotteryBDSelectActivity extends BasicActivity implements SelectionListener {

	private RelativeLayout parentLayout;
	/**
	 * Shown and hidden together by setPanelVisible, which hides them while the multiple field is
	 * being edited.
	 */
	private LinearLayout bunchOneLayout0, bunchTwoLayout0,line2Layout;
	private MixturePassAdapter4 resultAdapter;
	private LotteryHalfInfoAdapter chuanAdapter;
	private ListView resultListView;
	private TextView payButton;
	private TextView resultTitle, numberText, rangeMessage;

	private EditText multipleEdit; // 投注倍数

	/**
	 * Holds which combination options are selected; refreshChuanMethod reads its method string
	 * into chuanMethod.
	 */
	private LotteryChuan chuan;
	/**
	 * Only 301, 204 and 205 configure buttons in initChuanView, and only 301 has data paths in
	 * counting, preview and submitting.
	 */
	private int lotteryType = 0;

	private TextView chuanButton1, chuanButton2, chuanButton3, chuanButton4, chuanButton5, chuanButton6,
							chuanButton7, chuanButton8;
	/**
	 * Ordered candidate buttons: position i matches bit 1 << i in refreshSelection and position
	 * defaultString + index in selectChuan; button 1 is included first only when danType is 1 or
	 * 2.
	 */
	private ArrayList<TextView> chuanButtons = new ArrayList<TextView>();

	/**
	 * Null until createAdapter runs; then it is the same map instance the manager returns, so
	 * edits made through the adapter are seen here.
	 */
	private Map<String, LotteryMixturePassInfo> mixturePassInfoMap;
	/**
	 * Recomputed in updateTitle by counting entries with isSelectPlay.
	 */
	private int validNum = 0;//validNum选择的有效方案数量
	/**
	 * betTimes comes from the multiple field, clamped to 1..50000; totalMoney is 2 × codes ×
	 * betTimes as set in updateMoney.
	 */
	private int betTimes = 1, totalMoney = 0;

	/**
	 * Empty or null means no combination is chosen; updateDanStatus parses its first
	 * comma-separated field as an integer.
	 */
	private String chuanMethod = null;
	private View rootView;

	/**
	 * 1 when danType is 1 or 2 (a single-match button is present), else 0; it lowers the minimum
	 * play count from 2 to 1 and shifts button positions by one.
	 */
	int defaultString = 0;

	/**
	 * Last position passed to chuan.setChuan, reused by updateMoney when a single multiple already
	 * exceeds the money limit.
	 */
	private int selectedChuan = 0;

	/**
	 * Keeps the two most recent prize strings, oldest first, so highlightDanAreaRunnable can put
	 * back the earlier one.
	 */
	private List<String> rangeMessages = new ArrayList<String>();

	private final Handler handler = new Handler();
	public boolean haveDan = false;

	@Override
	protected void onMessage(Message msg) {
		super.onMessage(msg);
		switch (msg.what) {
			// 8 refreshes the combination list and every derived view; 1000 opens login the same
			// way the pay button does.
			case 8:
				if (chuanAdapter != null) {
					chuanAdapter.notifyDataSetChanged();
				}
				refreshViews();
				break;
			case 1000: {
				Intent intent = new Intent(this, LoginActivity.class);
				intent.putExtra("willgotoactivity", 17);
				startActivityForResult(intent, 0);
			}
			break;
			default:
				break;
		}
	}

	@Override
	protected void onPayFinished() {
		// Shared selections are cleared before goToMyLottery finishes this screen.
		release();
		goToMyLottery();
	}

	@Override
	public void setupViews(Bundle savedInstanceState) {
		// On recreation the type, offset, danType and combination number come from the bundle keys
		// written in onSaveInstanceState, and cached maps are reloaded; otherwise the type comes
		// from the "type" extra and the offset from danType.
		chuan = new LotteryChuan();
		// recovery data
		if (savedInstanceState != null) {
			lotteryType = savedInstanceState.getInt("currentType", 301);
			defaultString = savedInstanceState.getInt("d", 1);
			XSHApplication.danType = savedInstanceState.getInt("danType", 1);
			chuan.setChuanNum(savedInstanceState.getInt("lotteryChuan", 0));

			// 恢复数据
			LotteryCacheStore.restoreBdPasses();
			LotteryCacheStore.restoreBdMixtureMaps();
		} else {
			lotteryType = getIntent().getIntExtra("type", 301);
			if (XSHApplication.danType == 1 || XSHApplication.danType == 2) {
				defaultString = 1;
			}
		}
		// Uses rootView, which createContentView must already have assigned.
		initChuanView(rootView);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Keys mirror the ones read in setupViews; the map goes to LotteryCacheStore before the
		// base class saves.
		outState.putInt("currentType", lotteryType);
		outState.putInt("d", defaultString);
		outState.putInt("danType", XSHApplication.danType);
		outState.putInt("lotteryChuan", chuan.getChuan());

		LotteryCacheStore.saveBdMixtureMaps(mixturePassInfoMap);
		super.onSaveInstanceState(outState);
	}

	@SuppressLint("NewApi")
	@Override
	public View createContentView() {
		// Inflates the layout, registers this as click listener for the pay button, and installs
		// the multiple watcher, the footer row and the keyboard handlers.
		rootView = LayoutInflater.from(this).inflate(R.layout.lottery_select, null);
		resultListView = (ListView) rootView.findViewById(R.id.lottery_select_result_content_listview);
		payButton = (TextView) rootView.findViewById(R.id.lottery_select_result_pay_button);
		payButton.setOnClickListener(this);
		resultTitle = (TextView) rootView.findViewById(R.id.lottery_select_result_title);
		numberText = (TextView) rootView.findViewById(R.id.lottery_select_number);
		rangeMessage = (TextView) rootView.findViewById(R.id.lottery_select_range_message);
		multipleEdit = (EditText) rootView.findViewById(R.id.lottery_select_edittext_num);

		parentLayout = (RelativeLayout) rootView.findViewById(R.id.parent_layout);

		bunchOneLayout0 = (LinearLayout) rootView.findViewById(R.id.lottery_select_result_bunch_one);
		bunchTwoLayout0 = (LinearLayout) rootView.findViewById(R.id.lottery_select_result_bunch_two);
		line2Layout = (LinearLayout) rootView.findViewById(R.id.line2);

		// Each edit of the multiple updates betTimes and recomputes the bet preview.
		multipleEdit.addTextChangedListener(new NumberInputWatcher(multipleEdit));
		View view = LayoutInflater.from(this).inflate(R.layout.lottery_add_more, null);
		// Tapping the footer row hides the keyboard and closes this screen, returning to the
		// previous one.
		resultListView.addFooterView(view);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonUtils.hideKeyboard(LotteryBDSelectActivity.this, v);
				finish();
			}
		});

		//键盘处理
		multipleEdit.setOnTouchListener(new View.OnTouchListener() {

			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				setPanelVisible(false);//若处于打开状态，则关闭

				// Focus is forced on touch; returning false lets the EditText still handle the
				// touch itself, so the cursor and keyboard still appear.
				multipleEdit.setFocusable(true);
				multipleEdit.setFocusableInTouchMode(true);
				//请求获得焦点
				multipleEdit.requestFocus();
				multipleEdit.findFocus();
				return false;
			}

		});

		//处理键盘弹起
		final int threshold = getWindowManager().getDefaultDisplay().getHeight() / 3;//弹起键盘判断阈值
		parentLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener(){

			@Override
			public void onLayoutChange(View v, int left, int top, int right,
									   int bottom, int oldLeft, int oldTop, int oldRight,
									   int oldBottom) {
				// 键盘收起（布局高度增加超过阈值）时显示面板
				if ((bottom == 0 || oldBottom == 0 || (oldBottom - bottom) <= threshold)
						&& oldBottom != 0 && bottom != 0 && (bottom - oldBottom) > threshold) {
					setPanelVisible(true);
				}
			}

		});

		return rootView;
	}

	/**
	 * 设置面板是否可以显示
	 * @param panelVisible
	 */
	private void setPanelVisible(boolean panelVisible) {
		// Called with false from the multiple field's touch handler and with true from the layout
		// listener.
		if(panelVisible) {
			bunchOneLayout0.setVisibility(View.VISIBLE);
			bunchTwoLayout0.setVisibility(View.VISIBLE);
			line2Layout.setVisibility(View.VISIBLE);
		} else {
			bunchOneLayout0.setVisibility(View.GONE);
			bunchTwoLayout0.setVisibility(View.GONE);
			line2Layout.setVisibility(View.GONE);
		}
	}

	public void initChuanView(View view) {
		// init view
		chuanButton1 = (TextView) view.findViewById(R.id.lottery_select_chuan_1);
		chuanButton2 = (TextView) view.findViewById(R.id.lottery_select_chuan_2);
		chuanButton3 = (TextView) view.findViewById(R.id.lottery_select_chuan_3);
		chuanButton4 = (TextView) view.findViewById(R.id.lottery_select_chuan_4);
		chuanButton5 = (TextView) view.findViewById(R.id.lottery_select_chuan_5);
		chuanButton6 = (TextView) view.findViewById(R.id.lottery_select_chuan_6);
		chuanButton7 = (TextView) view.findViewById(R.id.lottery_select_chuan_7);
		chuanButton8 = (TextView) view.findViewById(R.id.lottery_select_chuan_8);

		// set listener
		switch (lotteryType) {
			case 301:
				chuanButton1.setOnClickListener(this);
				chuanButton2.setOnClickListener(this);
				chuanButton3.setOnClickListener(this);
				chuanButton4.setOnClickListener(this);
				chuanButton5.setOnClickListener(this);
				chuanButton6.setOnClickListener(this);
				chuanButton7.setOnClickListener(this);
				chuanButton8.setOnClickListener(this);


				// Button 1 is the single-match option only when danType is 1 or 2; otherwise it is
				// disabled, relabelled and kept out of the list.
				if (XSHApplication.danType == 1 || XSHApplication.danType == 2) {
					chuanButtons.add(chuanButton1);
					chuanButton1.setText(getResources().getString(R.string.dan_guan));
				} else {
					chuanButton1.setEnabled(false);
					chuanButton1.setText(getResources().getString(R.string.zuhe_type));
				}
				chuanButtons.add(chuanButton2);
				chuanButtons.add(chuanButton3);
				chuanButtons.add(chuanButton4);
				chuanButtons.add(chuanButton5);
				chuanButtons.add(chuanButton6);
				chuanButtons.add(chuanButton7);
				chuanButtons.add(chuanButton8);
				break;
			case 204:
				chuanButton1.setOnClickListener(this);
				chuanButton2.setOnClickListener(this);
				chuanButton3.setOnClickListener(this);
				chuanButton4.setOnClickListener(this);
				chuanButton5.setOnClickListener(this);
				chuanButton6.setOnClickListener(this);
				chuanButton7.setEnabled(false);
				chuanButton8.setEnabled(false);

				if (XSHApplication.danType == 1 || XSHApplication.danType == 2) {
					chuanButtons.add(chuanButton1);
					chuanButton1.setText(getResources().getString(R.string.dan_guan));

				} else {
					chuanButton1.setEnabled(false);
					chuanButton1.setText(getResources().getString(R.string.zuhe_type));

				}
				chuanButtons.add(chuanButton2);
				chuanButtons.add(chuanButton3);
				chuanButtons.add(chuanButton4);
				chuanButtons.add(chuanButton5);
				chuanButtons.add(chuanButton6);
				break;
			case 205:
				chuanButton1.setOnClickListener(this);
				chuanButton2.setOnClickListener(this);
				chuanButton3.setOnClickListener(this);
				chuanButton4.setOnClickListener(this);
				chuanButton5.setEnabled(false);
				chuanButton6.setEnabled(false);
				chuanButton7.setEnabled(false);
				chuanButton8.setEnabled(false);

				if (XSHApplication.danType == 1 || XSHApplication.danType == 2) {
					chuanButtons.add(chuanButton1);
					chuanButton1.setText(getResources().getString(R.string.dan_guan));

				} else {
					chuanButton1.setEnabled(false);
					chuanButton1.setText(getResources().getString(R.string.zuhe_type));
				}
				chuanButtons.add(chuanButton2);
				chuanButtons.add(chuanButton3);
				chuanButtons.add(chuanButton4);
				break;
			default:
				break;
		}
	}

	private void refreshSelection(boolean showDanHighlight) {
		Logger.log("validNum %1$s", validNum);
		// At the minimum play count the first option (bit 0) is selected automatically; with
		// defaultString 1 and one play this is the single-match button.
		if (validNum == 2 - defaultString) {
			setChuanMethod(1, true);
		}
		countValidDanCount();
		for (int i = 0; i < chuanButtons.size(); i++) {
			// A button is disabled when there are too few plays, when its combination size is
			// larger than the plays, or when more dans are marked than it can hold. Example with
			// defaultString 0, validNum 3: positions 0 and 1 stay enabled and 2 onward are
			// disabled; with 2 dans, position 0 is also disabled since 2 > 1. Disabling also
			// clears that bit.
			if (validNum <= 1 - defaultString || i > validNum - 2 + defaultString
					|| ( validDanCount > i + 1 - defaultString ) ) {
				chuanButtons.get(i).setEnabled(false);
				chuanButtons.get(i).setBackgroundResource(R.color.white);
				chuanButtons.get(i).setTextColor(getResources().getColor(R.color.color_bababa));
				setChuanMethod(1 << i, false);
			} else {
				chuanButtons.get(i).setEnabled(true);
				updateChuanButton(i);
			}
		}
		// Rebuilt after the bit changes above, so updateDanStatus and the preview see the current
		// method.
		refreshChuanMethod();

		switch (lotteryType) {
			case 301:

				updateDanStatus(resultAdapter, mixturePassInfoMap, showDanHighlight);
				break;
			default:
				break;
		}

	}

	/**
	 * Number of plays whose dan status is CHECKED, read from the manager's maps rather than from
	 * mixturePassInfoMap.
	 */
	private int validDanCount = 0;

	private void countValidDanCount() {
		validDanCount = 0;
		switch (lotteryType) {
			case 204:
				for (LotteryInfo passInfo : OperationDataManager.getInstance().getGoalsInfoMap().values()) {

					if (passInfo.getSelectDanStatus() == LotteryDanStatus.CHECKED) {
						validDanCount++;
					}
				}
				break;
			case 301:
				for (LotteryInfo passInfo : OperationDataManager.getInstance().getMixturePassInfoMap2().values()) {

					if (passInfo.getSelectDanStatus() == LotteryDanStatus.CHECKED) {
						validDanCount++;
					}
				}
				break;
			default:
				break;
		}
		// Type 204 counts the goals map and 301 the mixture map; any other type leaves the count
		// at 0.
		System.out.println(String.format("valid dan num : %1$s", validDanCount));
	}

	/**
	 * Sets every entry's dan status from validNum, validDanCount and the first number of
	 * chuanMethod, then refreshes the adapter. When the method's size is below validDanCount + 1,
	 * no status changes.
	 */
	private void updateDanStatus(BaseAdapter adapter, Map<String, ? extends LotteryInfo> infoMap, boolean showDanHighlight) {
		// With too few plays for a dan, all dan choices become INVALID, but only when highlighting
		// is requested.
		if (validNum <= 2 - defaultString && showDanHighlight) {
			for (LotteryInfo info : infoMap.values()) {
				info.setSelectDanStatus(LotteryDanStatus.INVALID);
			}
			adapter.notifyDataSetChanged();
		} else {
			if (TextUtils.isEmpty(chuanMethod)) {
				// When dans already fill all but one selected play, the remaining unmarked plays
				// are locked as INVALID.
				if (validDanCount == validNum - 1) {
					for (LotteryInfo info : infoMap.values()) {
						if (info.getSelectDanStatus() != LotteryDanStatus.CHECKED) {
							info.setSelectDanStatus(LotteryDanStatus.INVALID);
						}
					}
					adapter.notifyDataSetChanged();
					return;
				} else {
					for (LotteryInfo info : infoMap.values()) {
						if (info.isSelectPlay()) {
							if (info.getSelectDanStatus() == LotteryDanStatus.INVALID) {
								info.setSelectDanStatus(LotteryDanStatus.UNCHECKED);
							}
						} else {
							info.setSelectDanStatus(LotteryDanStatus.INVALID);
						}
					}
					adapter.notifyDataSetChanged();
				}
				return;
			} else {
				// For "3,1" the first field gives 3; with validNum 5 and validDanCount 2, 3 equals
				// 2 + 1, so unmarked selected plays become INVALID.
				int methodNum = Integer.valueOf(chuanMethod.indexOf(",") != -1 ? chuanMethod.split(",", -1)[0] : chuanMethod);
				// A combination that uses every selected play leaves no room for dans, so all
				// become INVALID.
				if (methodNum == validNum) {
					for (LotteryInfo info : infoMap.values()) {
						info.setSelectDanStatus(LotteryDanStatus.INVALID);
					}
					adapter.notifyDataSetChanged();
				} else if (methodNum == validDanCount + 1) {
					for (LotteryInfo info : infoMap.values()) {

						if (info.isSelectPlay()) {
							if (info.getSelectDanStatus() != LotteryDanStatus.CHECKED) {
								info.setSelectDanStatus(LotteryDanStatus.INVALID);
							}
						}
					}
					adapter.notifyDataSetChanged();
				} else if (methodNum > validDanCount + 1) {
					for (LotteryInfo info : infoMap.values()) {
						if (info.isSelectPlay()) {
							if (info.getSelectDanStatus() == LotteryDanStatus.INVALID) {
								info.setSelectDanStatus(LotteryDanStatus.UNCHECKED);
							}
						} else {
							info.setSelectDanStatus(LotteryDanStatus.INVALID);
						}
					}
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	private void refreshChuanMethod() {
		// The offset defaultString is passed so the method string matches whether the single-match
		// button is present.
		chuanMethod = chuan.getChuanMethod(defaultString + 0);
	}

	private void setChuanMethod(int method, boolean isAppend) {
		// refreshSelection passes true to add the first option and false to drop the option of a
		// disabled button.
		chuan.resetChuanMethod(method, isAppend);
	}

	private void updateChuanButton(int index) {
		// The list is empty for types initChuanView does not configure.
		if (chuanButtons.size() == 0) {
			return;
		}
		styleChuanButton(chuanButtons.get(index), chuan.isSelect(index));
	}

	@Override
	protected void onButtonClick(View view) {
		// Pay requires the minimum play count and a chosen method, then either sends the user to
		// login for a result or submits. Combination buttons map to index -1 through 6, so button
		// 1 with defaultString 1 gives position 0.
		switch (view.getId()) {
			case R.id.lottery_select_result_pay_button:
				if (validNum < 2 - defaultString) {
					if (defaultString == 0) {
						showToast(R.string.lottery_select_least_two);
					} else {
						showToast(R.string.lottery_select_least_one);
					}
				} else if (TextUtils.isEmpty(chuanMethod)) {
					showToast(R.string.lottery_select_pay_method);
					return;
				} else {
					if (!UserSession.isLoggedIn()) {
						Intent intent = new Intent(this, LoginActivity.class);
						intent.putExtra("willgotoactivity", 17);
						startActivityForResult(intent, 0);

					} else {
						submitOrder();
					}
				}
				break;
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
			default:
				break;
		}
	}


	/**
	 * 过关方式点击事件处理
	 * @param defaultD 是否为单关按钮（未使用）
	 * @param index 选中项
	 * @param showDanHighlight 是否高亮提示胆拖分离
	 */
	private void selectChuan(boolean defaultD, int index, boolean showDanHighlight) {
		// Position is defaultString + index; with defaultString 1, button 3 (index 1) is position
		// 2. refreshSelection may still disable and unset it afterwards.
		chuan.setChuan(defaultString + index);
		updateChuanButton(defaultString + index);
		selectedChuan = defaultString + index;
		refreshSelection(showDanHighlight);
		updateBetPreview();
	}

	private void styleChuanButton(TextView button, boolean selected) {
		// Disabled buttons get a white background in refreshSelection instead of either of these
		// styles.
		if (selected) {
			button.setBackgroundResource(R.drawable.common_button_ff9933);
			button.setTextColor(getResources().getColor(R.color.white));
		} else {
			button.setBackgroundResource(R.drawable.common_button_c6c3bd);
			button.setTextColor(getResources().getColor(R.color.color_666666));
		}
	}

	@Override
	protected void onRightImageClick(View view) {
		super.onRightImageClick(view);
		// Opens the help page for this play in an in-app web view.
		openWebView(this, "帮助信息", "http://help.example/v1.0/help/help?type=home_206_help");
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Logger.log("LotterySelectActivity---onNewIntent");
		int type = intent.getIntExtra("type", 301);
		// Only lotteryType changes; the buttons set up in initChuanView stay as they were.
		lotteryType = type;
	}


	@Override
	protected void onStart() {
		super.onStart();
		Logger.log("LotterySelectActivity---onStart");

		if (getIntent().getStringExtra("title") != null) {
			setTitleText(getIntent().getStringExtra("title"));
		}
		// With "to" equal to 1 the screen is rebuilt from a saved order: the adapter gets dan
		// highlighting and the order's multiple and combinations are applied. This runs on every
		// onStart.
		int toDetail = getIntent().getIntExtra("to", 0);
		if (toDetail == 1) {
			initAdapterIfNeeded(true);
			refreshViews();
			OrderStakeDetailResponse.OrderStakeDetail detail = OperationDataManager.getInstance().getOrderStakeDetail();
			if (detail != null) {
				// Setting the text fires NumberInputWatcher, which updates betTimes and the
				// preview.
				multipleEdit.setText(detail.lottery_multiple);
				int len = detail.chuan.size();
				for (int i = 0; i < len; i++) {
					// The first field minus 2 gives the index, so "3,1" selects index 1, which is
					// button 3 when defaultString is 0.
					selectChuan(false, Integer.parseInt(detail.chuan.get(i).split(",", -1)[0]) - 2, false);
				}
			}
		} else {
			initAdapterIfNeeded(false);
			refreshViews();
		}
	}

	/**
	 * Returns 1 when the shared map has any selected play, else 0.
	 */
	public static int getSelectionFlag() {
		int selectionFlag = 0;
		Map<String, LotteryMixturePassInfo> bdPassInfoMap = OperationDataManager.getInstance().getMixturePassInfoMap2();
		List<?> bdPassInfoList = MixturePassSelectionD.sortedSelectedPlays(bdPassInfoMap);
		selectionFlag = bdPassInfoList.size() > 0 ? 1 : 0;

		return selectionFlag;
	}

	private void initAdapterIfNeeded(boolean showDanHighlight) {
		Map<String, LotteryMixturePassInfo> bdPassInfoMap = OperationDataManager.getInstance().getMixturePassInfoMap2();
		List<?> bdPassInfoList = MixturePassSelectionD.sortedSelectedPlays(bdPassInfoMap);
		// With no selected play no adapter is built, and mixturePassInfoMap stays null.
		if (bdPassInfoList.size() > 0) {
			createAdapter(showDanHighlight);
		}
	}

	private void createAdapter(boolean showDanHighlight) {
		// Runs only once; later calls keep the existing adapter and map.
		if (mixturePassInfoMap == null) {
			mixturePassInfoMap = OperationDataManager.getInstance().getMixturePassInfoMap2();
			resultAdapter = new MixturePassAdapter4(this, mixturePassInfoMap, showDanHighlight);
			// The adapter reports changes back through onSelectionChanged, which calls
			// refreshViews.
			resultAdapter.setCallback(this);
			resultListView.setAdapter(resultAdapter);
			CommonUtils.fitListViewHeight(resultListView);
		}
	}

	@Override
	public void onSelectionChanged() {
		refreshViews();
	}

	private void submitOrder() {
		// Orders whose total is above 100000 are refused with a prompt.
		if (totalMoney > 100000) {
			showPromptRes(R.string.bel_money_max);
		} else {
			OrderTask mOrderTask = null;

			OrderRequest request = new OrderRequest();
			// danType 0 or 1 gives lottery type 2; any other value gives 3.
			if (XSHApplication.danType == 0 || XSHApplication.danType == 1) {
				request.setLotteryType(2);
			} else {
				request.setLotteryType(3);
			}
			request.setMultiple(betTimes);
			request.setChuanMethod(chuanMethod);
			request.setAmount(totalMoney);
			request.setLotterySubType(lotteryType);

			switch (lotteryType) {
				// Only type 301 builds a payment task, with method "bd_spf".
				case 301:
					request.setMethod("bd_spf");
					mOrderTask = new MixturePassPayRequest(mixturePassInfoMap, request);
					break;
				default:
					break;
			}
			payOrder(mOrderTask.buildPayload());
		}
	}

	private void goToMyLottery() {
		CommonUtils.hideKeyboard(LotteryBDSelectActivity.this, multipleEdit);
		Intent intent = new Intent(this, MyLotteryActivity.class);
		// Asks the next screen to refresh its list, then closes this one.
		intent.putExtra("isrefersh", true);
		startActivity(intent);
		finish();
	}

	/**
	 * 获取选中的总的方案数量
	 * @return
	 */
	private int countSelectedPlays() {
		int count = 0;
		// Counts entries with isSelectPlay for type 301; other types return 0.
		switch (lotteryType) {
			case 301:

				Logger.log("%1$s----%2$s", lotteryType, mixturePassInfoMap);
				for (LotteryInfo info : mixturePassInfoMap.values()) {
					if (info.isSelectPlay()) {
						count++;
					}
				}
				break;
			default:
				break;
		}
		return count;
	}

	private void updateTitle() {
		// validNum is set here; refreshValidation and updateBetPreview read it, so refreshViews
		// calls this first.
		validNum = countSelectedPlays();
		resultTitle.setText(getString(R.string.lottery_select_result_title, validNum,
				TimeFormatter.formatTime(String.valueOf(getMinCloseSaleTime()))));
	}

	private long getMinCloseSaleTime() {
		// Earliest close_sale_time among all entries, selected or not; values 30, 10 and 20 give
		// 10. An empty map or other type returns 0, and each value must parse as a long.
		long minTime = 0;
		int i = 0;
		switch (lotteryType) {
			case 301:
				for (LotteryInfo info : mixturePassInfoMap.values()) {
					if (i == 0) {
						minTime = Long.parseLong(info.getPlayInfo().close_sale_time);
					} else {
						if (minTime >= Long.parseLong(info.getPlayInfo().close_sale_time)) {
							minTime = Long.parseLong(info.getPlayInfo().close_sale_time);
						}
					}
					i++;
				}
				break;
			default:
				break;
		}
		return minTime;
	}

	/**
	 * 胆拖分离校验, 刷新界面
	 */
	private void refreshValidation() {
		// Passes false so the too-few-plays branch of updateDanStatus does not reset dan choices.
		refreshSelection(false);
	}

	private void updateBetPreview() {//更新方案预览
		// Below the minimum play count or with no method the preview is cleared instead.
		refreshChuanMethod();

		if (validNum < 2 - defaultString || TextUtils.isEmpty(chuanMethod)) {
			clearBetPreview();
		} else {
			Map<String, LotteryMixturePassInfo> map = null;
			switch (lotteryType) {
				case 301:
					map = mixturePassInfoMap;
					break;
				default:
					break;
			}

			// The task gets the map and the current combination state, and reports results through
			// the callback.
			ChuanCalcTask task = new ChuanCalcTask(map, chuan);
			task.setCallback(new OperationCallback() {
				@Override
				public void onOddsReceived(double[] range) {
					// Prize is odds × multiple × 2; a range of 1.5 to 4.0 with betTimes 3 shows
					// 9.0 to 24.0.
					showPrize(range[0] * betTimes * 2, range[1] * betTimes * 2);
				}

				@Override
				public void onCodeReceived(int code) {
					// With 6 codes and betTimes 3, updateMoney receives 18 and totalMoney becomes
					// 36.
					updateMoney(code * betTimes);
				}
			});
			task.start();
		}
	}

	private void refreshViews() {
		// Order matters: the play count, then buttons and dan states, then the preview that
		// depends on both.
		updateTitle();
		refreshValidation();
		updateBetPreview();
	}

	private void clearBetPreview() {
		updateMoney(0);
		showPrize(0, 0);
	}

	private void updateMoney(int money) {
		// The pay button is enabled only while this total is positive.
		totalMoney = money * 2;
		updatePayButton(totalMoney);
		if (totalMoney > 100000) {
			// Largest multiple that still fits the limit: money 60000 with betTimes 2 gives total
			// 120000 and cost per multiple 60000, so multiple is 1, and setting the text
			// recomputes everything through the watcher.
			int multiple = 100000 / (money * 2 / betTimes);
			// Even one multiple exceeds the limit: a dialog is shown, the last combination is
			// applied again, and the previous prize text is restored after this call.
			if (multiple == 0) {
				showOverMoneyDialog(this);
				chuan.setChuan(selectedChuan);
				updateChuanButton(selectedChuan);
				refreshSelection(true);
				handler.post(highlightDanAreaRunnable);
			} else {
				multipleEdit.setText(multiple + "");
			}
		} else {
			// The text after the first "=" up to, but not including, the last character is
			// coloured.
			String sb = getString(R.string.lottery_select_result_range_num, money / betTimes, betTimes, totalMoney);
			int sIndex = sb.indexOf("=");// 获取前面=+1
			int eIndex = sb.length() - 1;
			CommonUtils.setColoredText(numberText, getResources().getColor(R.color.color_ff9933), sb, sIndex + 1, eIndex, Typeface.NORMAL);
		}
	}

	private void updatePayButton(int money) {
		if (money > 0) {
			payButton.setBackgroundResource(R.drawable.lottery_main_commit_button_yellow);
			payButton.setClickable(true);
			payButton.setEnabled(true);
		} else {
			payButton.setBackgroundResource(R.drawable.lottery_main_commit_button_gray);
			payButton.setClickable(false);
			payButton.setEnabled(false);
		}
	}

	private void showPrize(double minPrize, double maxPrize) {
		String range = CommonUtils.formatRange(this, minPrize, maxPrize);
		int sIndex = range.indexOf(":");
		int eIndex = range.length();
		CommonUtils.setColoredText(rangeMessage, getResources().getColor(R.color.color_ff9933), range, sIndex + 1, eIndex, Typeface.NORMAL);
		// Only the two most recent strings are kept; adding a third drops the oldest.
		if (rangeMessages.size() < 2) {
			rangeMessages.add(range);
		} else {
			rangeMessages.add(range);
			rangeMessages.remove(0);
		}
	}

	/**
	 * Shows the older stored prize string and overwrites the newer one with it; it needs two
	 * stored entries.
	 */
	private final Runnable highlightDanAreaRunnable = new Runnable() {
		@Override
		public void run() {
			String range = rangeMessages.get(0);
			int sIndex = range.indexOf(":");
			int eIndex = range.length();
			CommonUtils.setColoredText(rangeMessage, getResources().getColor(R.color.color_ff9933), range, sIndex + 1, eIndex, Typeface.NORMAL);
			rangeMessages.remove(1);
			rangeMessages.add(1, range);

		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Logger.log("LotterySelectActivity---onActivityResult");
		// 从登录页面返回
		if (requestCode == 0) {
			Logger.log("from login ...");
		}
		if (data != null) {
			String str = "";
			Bundle bundle = data.getExtras();
			String result = bundle.getString("pay_result");
			if (!TextUtils.isEmpty(result)) {
				// Success checks the order status using tradeNo; "fail" and "cancel" show a
				// message, and any other value shows the dialog with an empty message.
				if (result.equalsIgnoreCase("success")) {
					checkPayStatus(tradeNo, "UnionPayMobileApp");
				} else {
					if (result.equalsIgnoreCase("fail")) {
						str = "支付失败！";
					} else if (result.equalsIgnoreCase("cancel")) {
						str = "用户取消了支付";
					}
					XSHAlertDialog.Builder builder = new XSHAlertDialog.Builder(this);
					builder.setTitle3("支付结果通知");
					builder.setMessage(str);
					builder.setInverseBackgroundForced(true);
					builder.setNegativeButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
													int which) {
									dialog.dismiss();
								}
							}
					);
					builder.create().show();
				}
			}
		}
	}

	@Override
	protected void onBackClick(View view) {
		CommonUtils.hideKeyboard(this, multipleEdit);
		finish();
	}

	@Override
	public void onBackPressed() {
		// Calls finish rather than the base implementation, after hiding the keyboard.
		CommonUtils.hideKeyboard(LotteryBDSelectActivity.this, multipleEdit);
		finish();
	}

	private void release() {
		// Clears both the manager's map and the local reference, and nulls chuanButtons, which
		// onDestroy allows for.
		switch (lotteryType) {
			case 301:
				OperationDataManager.getInstance().clearMixturePassInfoMap2();
				if (mixturePassInfoMap != null) {
					mixturePassInfoMap.clear();
					mixturePassInfoMap = null;
				}
				break;
			default:
				break;
		}
		chuanButtons.clear();
		chuanButtons = null;
	}

	/**
	 * show over money dialog
	 */
	public static void showOverMoneyDialog(Context context) {
		new XSHAlertDialog.Builder(context).
				setMessage(context.getResources().getString(R.string.over_money)).
				setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						}).show();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		chuan = null;
		// chuanButtons may already be null after release.
		if (chuanButtons != null) {
			chuanButtons.clear();
		}
		if (rangeMessages != null) {
			rangeMessages.clear();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private class NumberInputWatcher implements TextWatcher {

		private EditText editText;

		public NumberInputWatcher(EditText editText) {
			this.editText = editText;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Empty text sets betTimes to 1 without touching the field; 0 is replaced with 1 and
			// values above 50000 with 50000. setText here fires this watcher again, and that
			// second pass sees the corrected value; for example "60000" becomes "50000".
			int value = 1;
			String temp = editText.getText().toString();
			if (!TextUtils.isEmpty(temp)) {
				value = Integer.valueOf(temp);
				if (value == 0) {
					editText.setText(String.valueOf(1));
					value = 1;
					editText.setSelection(1);
				} else if (value > 50000) {
					value = 50000;
					editText.setText(String.valueOf(value));
				}
				betTimes = value;
			} else {
				betTimes = 1;
			}

			CharSequence text = editText.getText();
			// Moves the cursor to the end after any rewrite of the text.
			if (text instanceof Spannable) {
				Spannable spanText = (Spannable) text;
				Selection.setSelection(spanText, text.length());
			}

			updateBetPreview();

			Logger.log("editText input value : " + betTimes);

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	}

	@Override
	public void onPayCallback(Activity activity, String tn) {
		// Hands the trade number to the UnionPay assistant with the fixed mode argument; its
		// result comes back through onActivityResult.
		UPPayAssistEx.startPayByJAR(activity, PayActivity.class, null, null, tn, "00");
	}
}
