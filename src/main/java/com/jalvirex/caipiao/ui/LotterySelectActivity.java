/*
 * Shows the plays a user has picked, as held in the OperationDataManager singleton's score, goals,
 * half and mixture maps, and lets the user choose chuan combinations and a multiple. It then
 * prices the order and submits it. When countChuanTypes() reports more than one kind with
 * selections, every step uses the merged allInfoMap; otherwise lotteryType 204, 205 or 206 picks
 * the goals, half or mixture map. setupViews binds the buttons and adapters, then refreshAll runs
 * in order: refreshTitle sets validNum, refreshSelection enables buttons and rewrites dan status,
 * and refreshBonus lets ChuanCalcTask fill in the amount and bonus range. The pay button either
 * opens login or calls submitOrder. Results come back through onActivityResult, and onPayFinished
 * clears the shared data and moves on to MyLotteryActivity.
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
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;
import com.jalvirex.caipiao.R;
import com.jalvirex.caipiao.SelectionListener;
import com.jalvirex.caipiao.adapter.MixturePassAdapter2;
import com.jalvirex.caipiao.adapter.GoalsSelectAdapter;
import com.jalvirex.caipiao.adapter.LotteryHalfInfoAdapter;
import com.jalvirex.caipiao.adapter.LotteryMixturePassAdapter;
import com.jalvirex.caipiao.commons.model.OrderRequest;
import com.jalvirex.caipiao.commons.dialog.XSHAlertDialog;
import com.jalvirex.caipiao.commons.log.Logger;
import com.jalvirex.caipiao.commons.util.CommonUtils;
import com.jalvirex.caipiao.commons.util.LotteryCacheStore;
import com.jalvirex.caipiao.commons.util.TimeFormatter;
import com.jalvirex.caipiao.core.UserSession;
import com.jalvirex.caipiao.core.XSHApplication;
import com.jalvirex.caipiao.operation.ChuanCalcTask;
import com.jalvirex.caipiao.operation.GameInfoAggregator;
import com.jalvirex.caipiao.operation.GoalsCollector;
import com.jalvirex.caipiao.operation.HalfPlaySorter;
import com.jalvirex.caipiao.operation.MixturePassSelectionC;
import com.jalvirex.caipiao.operation.OperationCallback;
import com.jalvirex.caipiao.operation.OperationDataManager;
import com.jalvirex.caipiao.operation.ScoreCollector;
import com.jalvirex.caipiao.operation.entity.DanStatus;
import com.jalvirex.caipiao.operation.entity.LotteryAllInfo;
import com.jalvirex.caipiao.operation.entity.LotteryChuan;
import com.jalvirex.caipiao.operation.entity.LotteryGoalsInfo;
import com.jalvirex.caipiao.operation.entity.LotteryHalfInfo;
import com.jalvirex.caipiao.operation.entity.LotteryInfo;
import com.jalvirex.caipiao.operation.entity.LotteryMixturePassInfo;
import com.jalvirex.caipiao.pay.task.OrderTask;
import com.jalvirex.caipiao.pay.request.impl.AllPayRequest;
import com.jalvirex.caipiao.pay.request.impl.GoalsPayRequest;
import com.jalvirex.caipiao.pay.request.impl.HalfPayRequest;
import com.jalvirex.caipiao.pay.request.MixturePassPayRequest;
import com.jalvirex.caipiao.response.OrderStakeDetailResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The adapters receive this activity as their listener, and onSelectionChanged reruns refreshAll
 * after a row changes, so the title, buttons and price follow every edit.
 */
public class LotterySelectActivity extends BasicActivity implements SelectionListener {

    private ListView resultListView;

    private TextView payButton;
    private TextView resultTitle;
    private TextView numberText;
    private TextView rangeMessage;
    private EditText numberEdit;
    private RelativeLayout parentLayout;
    private LinearLayout bunchOneLayout;
    private LinearLayout bunchTwoLayout;
    private LinearLayout lineTwoLayout;

    /**
     * Local views of the selection data. halfInfoMap, goalsInfoMap and allInfoMap are the
     * singleton's own maps, while mixtureInfoMap is a HashMap copy whose keys are fixed at copy
     * time but whose value objects are shared. Each stays null until its init method runs, and
     * that null test is what stops the init method from running twice.
     */
    private Map<String, LotteryMixturePassInfo> mixtureInfoMap;
    private Map<String, LotteryGoalsInfo> goalsInfoMap;
    private Map<String, LotteryHalfInfo> halfInfoMap;
    private Map<String, LotteryAllInfo> allInfoMap;

    private LotteryMixturePassAdapter mixtureAdapter;
    private GoalsSelectAdapter goalsAdapter;
    private LotteryHalfInfoAdapter halfAdapter;
    private MixturePassAdapter2 allAdapter;

    /**
     * Sub-type that picks the single-kind map: 204 uses the goals map, 205 the half map and 206
     * the mixture map. It is ignored whenever countChuanTypes() is above 1.
     */
    private int lotteryType = 206;
    /**
     * Set false after a restore from saved state, which stops initAllAdapter from rebuilding the
     * merged map over the map restored from LotteryCacheStore.
     */
    private boolean isFirstOpen = true;

    private View rootView;

    private TextView chuanButton1;
    private TextView chuanButton2;
    private TextView chuanButton3;
    private TextView chuanButton4;
    private TextView chuanButton5;
    private TextView chuanButton6;
    private TextView chuanButton7;
    private TextView chuanButton8;

    /**
     * Buttons usable for the current data, in on-screen order; button1 is included only when
     * XSHApplication.danType is 1. refreshSelection treats index i as the count k = i + 2 -
     * danOffset. With danOffset 1, index 0 is button1 and k is 1; with danOffset 0, index 0 is
     * button2 and k is 2.
     */
    private ArrayList<TextView> chuanButtons = new ArrayList<TextView>();

    /**
     * Count of selected plays in the shown map. It is assigned only in refreshTitle, so
     * refreshSelection and refreshBonus read the value from the last title refresh.
     */
    private int validNum = 0;
    /**
     * Count of entries whose dan status is CHECKED, recounted from the singleton's maps by
     * countValidDanNum before each button check.
     */
    private int validDanNum = 0;
    /**
     * Multiple read from numberEdit. LotteryNumberWatcher keeps it between 1 and 50000 and treats
     * an empty field as 1.
     */
    private int multiple = 1;
    /**
     * Amount sent with the order: twice the value passed to showAmount, and 0 after clearBonus.
     */
    private int payAmount = 0;
    /**
     * Comma-separated string from chuanInfo.getChuanMethod. Null or empty means no combination is
     * picked, which blocks paying and zeroes the bonus; updateDanStatus parses only its first
     * field.
     */
    private String chuanMethod = null;

    /**
     * Shifts every minimum by one. With 1, a single play is enough (2 - 1 = 1); with 0, at least
     * two plays are needed. It comes from XSHApplication.danType, or from saved state.
     */
    private int danOffset = 1;
    /**
     * Index last passed to chuanInfo.setChuan through selectChuan. showAmount passes it to
     * setChuan again when even a multiple of 1 is over the pay limit.
     */
    private int selectedChuan = 0;

    private LotteryChuan chuanInfo;

    /**
     * Holds at most the two latest range texts from showBonusRange, oldest first; colorRangeTask
     * puts the older one back on screen.
     */
    private List<String> rangeMessages = new ArrayList<String>();

    /**
     * Created with the activity, so it is bound to the main looper and tasks posted to it may
     * touch views.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onMessage(Message msg) {
        super.onMessage(msg);
        switch (msg.what) {
            // Message 8 redraws the list the slip shows (half or merged, whose rows open the
            // half/full dialog) and recomputes the title, dan status and bonus.
            // Message 1000 opens login with the same extras as the pay button.
            case 8:
                ((BaseAdapter) ((HeaderViewListAdapter) resultListView.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
                refreshAll();
                break;
            case 1000:
                Intent intent = new Intent(LotterySelectActivity.this, LoginActivity.class);
                // These are the same extra and request code the pay button uses; onActivityResult
                // treats request code 0 as a return from login.
                intent.putExtra("willgotoactivity", 17);
                startActivityForResult(intent, 0);
                break;
        }
    }

    /**
     * Clears the selection data first and only then leaves, so the paid plays are no longer in
     * OperationDataManager when MyLotteryActivity opens.
     */
    @Override
    protected void onPayFinished() {
        // 删除数据,清空adapter
        releaseAdapters();
        returnToMyLottery();
    }

    /**
     * Copies numberEdit's value into multiple, rewrites values outside 1 to 50000, and reprices on
     * every change.
     */
    private class LotteryNumberWatcher implements TextWatcher {
        private EditText editText;

        public LotteryNumberWatcher(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String multipleText = editText.getText().toString();
            if (!TextUtils.isEmpty(multipleText)) {
                int text = Integer.valueOf(multipleText);
                // A 0 is replaced by 1. Calling setText here fires this watcher again, so the
                // nested call sets multiple and reprices, and then this outer call does the same.
                // Example: typing 60000 leads to setText("50000"), a nested pass with multiple
                // 50000, then the outer pass sets 50000 and calls refreshBonus a second time.
                if (text == 0) {
                    text = 1;
                    editText.setText(String.valueOf(text));
                    editText.setSelection(1);
                } else if (text > 50000) {
                    text = 50000;
                    editText.setText(String.valueOf(text));
                }
                multiple = text;
            } else {
                // An empty field is left empty but is priced as a multiple of 1.
                multiple = 1;
            }

            // Moves the cursor to the end of the text, including after either rewrite above.
            CharSequence tempString = editText.getText();
            if (tempString instanceof Spannable) {
                Spannable spanText = (Spannable) tempString;
                Selection.setSelection(spanText, tempString.length());
            }

            // Reprices with the new multiple; validNum and the chosen combination are left as they
            // were.
            refreshBonus();
            Logger.log("editText input value : " + multiple);
        }
    }

    /**
     * Uses rootView from createContentView, so the view must already be inflated when this runs.
     */
    @Override
    public void setupViews(Bundle savedInstanceState) {
        chuanInfo = new LotteryChuan();
        if (savedInstanceState != null) {
            // Restoring: the keys match those written in onSaveInstanceState.
            lotteryType = savedInstanceState.getInt("currentType", 206);

            // danOffset and XSHApplication.danType are both restored before bindChuanButtons reads
            // danType below, so the button list is rebuilt the same way.
            danOffset = savedInstanceState.getInt("d", 1);
            // 恢复胆的状态
            XSHApplication.danType = savedInstanceState.getInt("danType", 1);

            // The saved value came from chuanInfo.getChuan(), so the picked combination survives
            // recreation.
            chuanInfo.setChuanNum(savedInstanceState.getInt("lotteryChuan", 0));

            // 恢复数据
            LotteryCacheStore.restoreJingcaiPasses();
            LotteryCacheStore.restoreScoreMaps();
            LotteryCacheStore.restoreAllMaps();
            LotteryCacheStore.restoreMixturePassMaps();
            LotteryCacheStore.restoreGoalsMaps();
            LotteryCacheStore.restoreHalfMaps();

            // Marks this as a restore, so initAllAdapter keeps the restored merged map.
            isFirstOpen = false;
        } else {
            isFirstOpen = true;
            // A fresh start takes its sub-type from the intent's "type" extra, or 206 when the
            // extra is absent.
            lotteryType = this.getIntent().getIntExtra("type", 206);
            danOffset = XSHApplication.danType;
            // Only danOffset is raised to 1 here; bindChuanButtons still reads
            // XSHApplication.danType when it decides whether button1 joins the list.
            if (danOffset == 0 && XSHApplication.singlePassMode == 1) {
                danOffset = 1;
            }
        }

        // Must run before refreshAll, because refreshSelection styles only the buttons already in
        // chuanButtons.
        this.bindChuanButtons(rootView);

        // With more than one kind of selection, the merged view is used everywhere below and the
        // title is fixed; otherwise any title extra is shown.
        if (LotterySelectActivity.countChuanTypes() > 1) {
            this.setTitleText("混合过关");
        } else if (this.getIntent().getStringExtra("title") != null) {
            this.setTitleText(this.getIntent().getStringExtra("title"));
        }

        // to为1时加入detail的数据
        int c = this.getIntent().getIntExtra("to", 0);

        // A "to" extra of 1 opens the adapters with openType true, then replays an existing
        // order's multiple and combinations from the order detail held by OperationDataManager.
        if (c == 1) {
            this.loadAdapters(true);
            this.refreshAll();

            OrderStakeDetailResponse.OrderStakeDetail od = OperationDataManager.getInstance().getOrderStakeDetail();

            if (od != null) {
                // Setting the text fires LotteryNumberWatcher, which updates multiple and
                // reprices.
                this.numberEdit.setText(od.lottery_multiple);

                int size = od.chuan.size();
                for (int i = 0; i < size; i++) {
                    // Only the first comma field x is used. x - 2 is the same argument the chuan_x
                    // button passes in onButtonClick, so "3,1" replays a chuan_3 click and an x of
                    // 1 replays chuan_1 with -1. needFlag false skips updateDanStatus's first
                    // branch, which would mark every entry INVALID.
                    String[] ccc = od.chuan.get(i).split(",", -1);
                    int xx = Integer.parseInt(ccc[0]);
                    if (xx == 1) {
                        this.selectChuan(true, xx - 2, false);
                    } else {
                        this.selectChuan(false, xx - 2, false);
                    }
                }
            }
        } else {
            // A normal open uses openType false, then runs a full refresh.
            this.loadAdapters(false);
            this.refreshAll();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Keys read back in setupViews. The selection maps are written to LotteryCacheStore, so
        // setupViews can restore them from there.
        outState.putInt("currentType", lotteryType);
        outState.putInt("d", danOffset);
        outState.putInt("danType", XSHApplication.danType);
        outState.putInt("lotteryChuan", chuanInfo.getChuan());

        LotteryCacheStore.saveAllMaps(OperationDataManager.getInstance().getAllInfoMap());
        LotteryCacheStore.saveMixturePassMaps(OperationDataManager.getInstance().getMixturePassInfoMap1());
        LotteryCacheStore.saveGoalsMaps(OperationDataManager.getInstance().getGoalsInfoMap());
        LotteryCacheStore.saveHalfMaps(OperationDataManager.getInstance().getHalfInfoMap());
        LotteryCacheStore.saveScoreMaps(OperationDataManager.getInstance().getScoreInfoMap());

        super.onSaveInstanceState(outState);
    }

    @SuppressLint("NewApi")
    @Override
    public View createContentView() {
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        rootView = LayoutInflater.from(this).inflate(
                R.layout.lottery_select, null);

        resultListView = (ListView) rootView
                .findViewById(R.id.lottery_select_result_content_listview);

        payButton = (TextView) rootView
                .findViewById(R.id.lottery_select_result_pay_button);
        payButton.setOnClickListener(this);

        resultTitle = (TextView) rootView.findViewById(R.id.lottery_select_result_title);
        numberText = (TextView) rootView.findViewById(R.id.lottery_select_number);
        rangeMessage = (TextView) rootView.findViewById(R.id.lottery_select_range_message);
        numberEdit = (EditText) rootView.findViewById(R.id.lottery_select_edittext_num);
        parentLayout = (RelativeLayout) rootView.findViewById(R.id.parent_layout);
        bunchOneLayout = (LinearLayout) rootView.findViewById(R.id.lottery_select_result_bunch_one);
        bunchTwoLayout = (LinearLayout) rootView.findViewById(R.id.lottery_select_result_bunch_two);
        lineTwoLayout = (LinearLayout) rootView.findViewById(R.id.line2);

        numberEdit.addTextChangedListener(new LotteryNumberWatcher(numberEdit));

        View view1 = layoutInflater.inflate(R.layout.lottery_add_more, null);
        // Adding a footer makes the ListView wrap each adapter set later, which onMessage unwraps.
        // Tapping the footer closes this screen and returns to the previous one.
        resultListView.addFooterView(view1);
        view1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonUtils.hideKeyboard(LotterySelectActivity.this, view);
                finish();
            }
        });

        // Touching the multiple field hides the chuan rows and focuses the field. The rows come
        // back only when the layout listener below sees the parent grow. Returning false lets the
        // EditText handle the touch as usual.
        numberEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View v, MotionEvent event) {
                setBunchVisible(false);
                numberEdit.setFocusable(true);
                numberEdit.setFocusableInTouchMode(true);
                numberEdit.requestFocus();
                numberEdit.findFocus();
                return false;
            }
        });

        Display display = getWindowManager().getDefaultDisplay();
        // A change in height of more than a third of the display counts as the keyboard opening or
        // closing. Example: on a 1920-pixel display keyHeight is 640, so a bottom that grows from
        // 1000 to 1800 shows the rows again.
        final int keyHeight = display.getHeight() / 3;
        parentLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                                       int oldRight, int oldBottom) {
                // Zero bottoms, as on a first layout with no old bounds, are never counted as a
                // keyboard change.
                if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom) > keyHeight) {
                    //键盘弹起
                } else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom) > keyHeight) {
                    //键盘收起
                    setBunchVisible(true);
                }
            }
        });

        return rootView;
    }

    /**
     * Shows or hides bunchOneLayout, bunchTwoLayout and lineTwoLayout together.
     */
    private void setBunchVisible(boolean visible) {
        if (visible) {
            bunchOneLayout.setVisibility(View.VISIBLE);
            bunchTwoLayout.setVisibility(View.VISIBLE);
            lineTwoLayout.setVisibility(View.VISIBLE);
        } else {
            bunchOneLayout.setVisibility(View.GONE);
            bunchTwoLayout.setVisibility(View.GONE);
            lineTwoLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up all eight buttons and fills chuanButtons in on-screen order. In every branch,
     * button1 joins the list only when danType is 1, labelled dan_guan; otherwise it is disabled
     * and labelled zuhe_type. Buttons left out keep only the state set here, because
     * refreshSelection touches list members only.
     */
    private void bindChuanButtons(View view) {
        chuanButton1 = (TextView) view.findViewById(R.id.lottery_select_chuan_1);
        chuanButton2 = (TextView) view.findViewById(R.id.lottery_select_chuan_2);
        chuanButton3 = (TextView) view.findViewById(R.id.lottery_select_chuan_3);
        chuanButton4 = (TextView) view.findViewById(R.id.lottery_select_chuan_4);
        chuanButton5 = (TextView) view.findViewById(R.id.lottery_select_chuan_5);
        chuanButton6 = (TextView) view.findViewById(R.id.lottery_select_chuan_6);
        chuanButton7 = (TextView) view.findViewById(R.id.lottery_select_chuan_7);
        chuanButton8 = (TextView) view.findViewById(R.id.lottery_select_chuan_8);

        // Merged view: all eight buttons get click listeners, and how far the list reaches depends
        // on which kinds have selections.
        if (LotterySelectActivity.countChuanTypes() > 1) {//混合过关
            chuanButton1.setOnClickListener(this);
            chuanButton2.setOnClickListener(this);
            chuanButton3.setOnClickListener(this);
            chuanButton4.setOnClickListener(this);
            chuanButton5.setOnClickListener(this);
            chuanButton6.setOnClickListener(this);
            chuanButton7.setOnClickListener(this);
            chuanButton8.setOnClickListener(this);
            //先判断选中的比分,半全场,大小球个数
            if (ScoreCollector.collectSelectedScorePlays(
                    OperationDataManager.getInstance().getScoreInfoMap()).size() > 0
                    || HalfPlaySorter.sortedSelectedPlays(
                    OperationDataManager.getInstance().getHalfInfoMap()).size() > 0) {//当比分,半全场有选中的彩种
                // Any score or half selection stops the list at button4, and buttons 5 to 8 are
                // disabled.
                chuanButton5.setEnabled(false);
                chuanButton6.setEnabled(false);
                chuanButton7.setEnabled(false);
                chuanButton8.setEnabled(false);
                if (XSHApplication.danType == 1) {
                    chuanButtons.add(chuanButton1);
                    chuanButton1.setText(this.getResources().getString(R.string.dan_guan));
                } else {
                    chuanButton1.setEnabled(false);
                    chuanButton1.setText(this.getResources().getString(R.string.zuhe_type));
                }
                chuanButtons.add(chuanButton2);
                chuanButtons.add(chuanButton3);
                chuanButtons.add(chuanButton4);
            } else if (GoalsCollector.collectSelectedGoalsPlays(
                    OperationDataManager.getInstance().getGoalsInfoMap()).size() > 0) {//当大小球被选中
                // Goals selections with no score or half ones stop the list at button6, and
                // buttons 7 and 8 are disabled.
                chuanButton7.setEnabled(false);
                chuanButton8.setEnabled(false);
                if (XSHApplication.danType == 1) {
                    chuanButtons.add(chuanButton1);
                    chuanButton1.setText(this.getResources().getString(R.string.dan_guan));
                } else {
                    chuanButton1.setEnabled(false);
                    chuanButton1.setText(this.getResources().getString(R.string.zuhe_type));
                }
                chuanButtons.add(chuanButton2);
                chuanButtons.add(chuanButton3);
                chuanButtons.add(chuanButton4);
                chuanButtons.add(chuanButton5);
                chuanButtons.add(chuanButton6);
            } else {
                // Only mixture selections: all eight buttons are in the list.
                if (XSHApplication.danType == 1) {
                    chuanButtons.add(chuanButton1);
                    chuanButton1.setText(this.getResources().getString(R.string.dan_guan));
                } else {
                    chuanButton1.setEnabled(false);
                    chuanButton1.setText(this.getResources().getString(R.string.zuhe_type));
                }
                chuanButtons.add(chuanButton2);
                chuanButtons.add(chuanButton3);
                chuanButtons.add(chuanButton4);
                chuanButtons.add(chuanButton5);
                chuanButtons.add(chuanButton6);
                chuanButtons.add(chuanButton7);
                chuanButtons.add(chuanButton8);
            }
        } else {
            // Single-kind view: the sub-type sets how far the list reaches, to button6 for 204,
            // button4 for 205 and button8 for 206. Any other value adds no listeners and leaves
            // the list empty.
            switch (lotteryType) {
                case 204:
                    chuanButton1.setOnClickListener(this);
                    chuanButton2.setOnClickListener(this);
                    chuanButton3.setOnClickListener(this);
                    chuanButton4.setOnClickListener(this);
                    chuanButton5.setOnClickListener(this);
                    chuanButton6.setOnClickListener(this);
                    // Buttons 7 and 8 get no listener and stay disabled for 204.
                    chuanButton7.setEnabled(false);
                    chuanButton8.setEnabled(false);

                    if (XSHApplication.danType == 1) {
                        chuanButtons.add(chuanButton1);
                        chuanButton1.setText(this.getResources().getString(R.string.dan_guan));
                    } else {
                        chuanButton1.setEnabled(false);
                        chuanButton1.setText(this.getResources().getString(R.string.zuhe_type));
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
                    // For 205, buttons 5 to 8 get no listener and stay disabled.
                    chuanButton5.setEnabled(false);
                    chuanButton6.setEnabled(false);
                    chuanButton7.setEnabled(false);
                    chuanButton8.setEnabled(false);

                    if (XSHApplication.danType == 1) {
                        chuanButtons.add(chuanButton1);
                        chuanButton1.setText(this.getResources().getString(R.string.dan_guan));
                    } else {
                        chuanButton1.setEnabled(false);
                        chuanButton1.setText(this.getResources().getString(R.string.zuhe_type));
                    }
                    chuanButtons.add(chuanButton2);
                    chuanButtons.add(chuanButton3);
                    chuanButtons.add(chuanButton4);
                    break;

                case 206:

                    chuanButton1.setOnClickListener(this);
                    chuanButton2.setOnClickListener(this);
                    chuanButton3.setOnClickListener(this);
                    chuanButton4.setOnClickListener(this);
                    chuanButton5.setOnClickListener(this);
                    chuanButton6.setOnClickListener(this);
                    chuanButton7.setOnClickListener(this);
                    chuanButton8.setOnClickListener(this);

                    if (XSHApplication.danType == 1) {
                        chuanButtons.add(chuanButton1);
                        chuanButton1.setText(this.getResources().getString(R.string.dan_guan));
                    } else {
                        chuanButton1.setEnabled(false);
                        chuanButton1.setText(this.getResources().getString(R.string.zuhe_type));
                    }
                    chuanButtons.add(chuanButton2);
                    chuanButtons.add(chuanButton3);
                    chuanButtons.add(chuanButton4);
                    chuanButtons.add(chuanButton5);
                    chuanButtons.add(chuanButton6);
                    chuanButtons.add(chuanButton7);
                    chuanButtons.add(chuanButton8);
                    break;
            }
        }
    }

    /**
     * 刷新胆、串选择
     */
    private void refreshSelection(boolean overMessage) {
        // Recomputes which buttons may be pressed from validNum, validDanNum and danOffset, then
        // rewrites dan status in the map the list shows. overMessage is passed on to
        // updateDanStatus.
        Logger.log("validNum %1$s", validNum);
        // At exactly the minimum count (1 play with danOffset 1, 2 with danOffset 0), bit 1 is
        // reset with dataFlags true before the buttons are checked.
        if (validNum == 2 - danOffset) {
            this.resetChuanMethod(1, true);
        }

        // The dan count must be current before the loop, because the loop's third test uses it.
        this.countValidDanNum();

        // 刷新chuanButtons
        for (int i = 0; i < chuanButtons.size(); i++) {
            // With k = i + 2 - danOffset, button i is disabled when there are too few plays at
            // all, when k > validNum, or when validDanNum >= k, and a disabled button also has bit
            // 1 << i reset in chuanInfo. Example: with danOffset 1, validNum 3 and validDanNum 1,
            // index 0 (k 1) is off by the dan test, indexes 1 and 2 (k 2 and 3) are on, and index
            // 3 and above are off.
            if (validNum <= 1 - danOffset || i > validNum - 2 + danOffset || validDanNum > i + 1 - danOffset) {
                chuanButtons.get(i).setEnabled(false);
                chuanButtons.get(i).setBackgroundResource(R.color.white);
                chuanButtons.get(i).setTextColor(getResources().getColor(R.color.color_bababa));
                this.resetChuanMethod(1 << i, false);
            } else {
                chuanButtons.get(i).setEnabled(true);
                // Enabled buttons take their selected or unselected look from
                // chuanInfo.isSelect(i).
                this.updateChuanButton(i);
            }
        }
        // Reloaded after the resets above, so chuanMethod reflects them before updateDanStatus
        // reads it.
        this.loadChuanMethod();

        // 刷新dan状态
        switch (lotteryType) {
            case 204:
                if (LotterySelectActivity.countChuanTypes() > 1) {
                    this.updateDanStatus(allAdapter, allInfoMap, overMessage);
                } else {
                    this.updateDanStatus(goalsAdapter, goalsInfoMap, overMessage);
                }
                break;
            case 205:
                if (LotterySelectActivity.countChuanTypes() > 1) {
                    this.updateDanStatus(allAdapter, allInfoMap, overMessage);
                } else {
                    this.updateDanStatus(halfAdapter, halfInfoMap, overMessage);
                }
                break;
            case 206:
                if (LotterySelectActivity.countChuanTypes() > 1) {
                    this.updateDanStatus(allAdapter, allInfoMap, overMessage);
                } else {
                    this.updateDanStatus(mixtureAdapter, mixtureInfoMap, overMessage);
                }
                break;
            default:
                this.updateDanStatus(allAdapter, allInfoMap, overMessage);
                break;
        }
    }

    /**
     * @param adapter  适配器
     * @param danInfoMap 数据
     */
    private void updateDanStatus(BaseAdapter adapter, @SuppressWarnings("rawtypes") Map danInfoMap, boolean overMessage) {
        // With too few plays for any dan, and overMessage set, every entry becomes INVALID.
        if (validNum <= 2 - danOffset && overMessage) {
            @SuppressWarnings("unchecked")
            Iterator<LotteryInfo> iterator = danInfoMap.values().iterator();

            while (iterator.hasNext()) {
                LotteryInfo info = iterator.next();
                info.setSelectDanStatus(DanStatus.LotteryDanStatus.INVALID);
            }
            adapter.notifyDataSetChanged();
        } else if (!TextUtils.isEmpty(chuanMethod)) {
            // Only the smallest listed combination matters: "2,3" gives a min of 2.
            String minChuan = chuanMethod;
            int indexDot = chuanMethod.indexOf(",");
            if (indexDot != -1) {
                minChuan = chuanMethod.split(",", -1)[0];
            }

            int min = Integer.valueOf(minChuan);
            // When min equals the play count, every entry becomes INVALID, since validDanNum must
            // stay below min.
            if (min == validNum) {
                @SuppressWarnings("unchecked")
                Iterator<LotteryInfo> iterator = danInfoMap.values().iterator();

                while (iterator.hasNext()) {
                    LotteryInfo info = iterator.next();
                    info.setSelectDanStatus(DanStatus.LotteryDanStatus.INVALID);
                }
                adapter.notifyDataSetChanged();
            } else if (min == validDanNum + 1) {
                @SuppressWarnings("unchecked")
                Iterator<LotteryInfo> iterator = danInfoMap.values().iterator();

                while (iterator.hasNext()) {
                    LotteryInfo info = iterator.next();
                    if (info.isSelectPlay() && info.getSelectDanStatus() != DanStatus.LotteryDanStatus.CHECKED) {
                        info.setSelectDanStatus(DanStatus.LotteryDanStatus.INVALID);
                    }
                }
                adapter.notifyDataSetChanged();
            } else if (min > validDanNum + 1) {
                @SuppressWarnings("unchecked")
                Iterator<LotteryInfo> iterator = danInfoMap.values().iterator();

                while (iterator.hasNext()) {
                    LotteryInfo info = iterator.next();

                    if (!info.isSelectPlay()) {
                        info.setSelectDanStatus(DanStatus.LotteryDanStatus.INVALID);
                    } else if (info.getSelectDanStatus() == DanStatus.LotteryDanStatus.INVALID) {
                        info.setSelectDanStatus(DanStatus.LotteryDanStatus.UNCHECKED);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        } else if (validDanNum == validNum - 1) {
            @SuppressWarnings("unchecked")
            Iterator<LotteryInfo> iterator = danInfoMap.values().iterator();

            while (iterator.hasNext()) {
                LotteryInfo info = iterator.next();
                if (info.getSelectDanStatus() != DanStatus.LotteryDanStatus.CHECKED) {
                    info.setSelectDanStatus(DanStatus.LotteryDanStatus.INVALID);
                }
            }
            adapter.notifyDataSetChanged();
        } else if (danInfoMap != null) {
            @SuppressWarnings("unchecked")
            Iterator<LotteryInfo> iterator = danInfoMap.values().iterator();

            while (iterator.hasNext()) {
                LotteryInfo info = iterator.next();
                if (!info.isSelectPlay()) {
                    info.setSelectDanStatus(DanStatus.LotteryDanStatus.INVALID);
                } else if (info.getSelectDanStatus() == DanStatus.LotteryDanStatus.INVALID) {
                    info.setSelectDanStatus(DanStatus.LotteryDanStatus.UNCHECKED);
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Counts CHECKED entries in the singleton's maps, not the local ones. For 206 the result still
     * matches the local copy, because both maps hold the same value objects.
     */
    private void countValidDanNum() {
        validDanNum = 0;
        if (LotterySelectActivity.countChuanTypes() > 1) {
            Iterator<LotteryAllInfo> iterator = OperationDataManager.getInstance().getAllInfoMap().values().iterator();
            while (iterator.hasNext()) {
                LotteryAllInfo info = iterator.next();
                if (info.getSelectDanStatus() == DanStatus.LotteryDanStatus.CHECKED) {
                    validDanNum++;
                }
            }
        } else {
            switch (lotteryType) {
                case 206:
                    Iterator<LotteryMixturePassInfo> iterator1 = OperationDataManager.getInstance().getMixturePassInfoMap1().values().iterator();
                    while (iterator1.hasNext()) {
                        LotteryMixturePassInfo info = iterator1.next();
                        if (info.getSelectDanStatus() == DanStatus.LotteryDanStatus.CHECKED) {
                            validDanNum++;
                        }
                    }
                    break;
                case 205:
                    Iterator<LotteryHalfInfo> iterator2 = OperationDataManager.getInstance().getHalfInfoMap().values().iterator();
                    while (iterator2.hasNext()) {
                        LotteryHalfInfo info = iterator2.next();
                        if (info.getSelectDanStatus() == DanStatus.LotteryDanStatus.CHECKED) {
                            validDanNum++;
                        }
                    }
                    break;
                case 204:
                    Iterator<LotteryGoalsInfo> iterator3 = OperationDataManager.getInstance().getGoalsInfoMap().values().iterator();
                    while (iterator3.hasNext()) {
                        LotteryGoalsInfo info = iterator3.next();
                        if (info.getSelectDanStatus() == DanStatus.LotteryDanStatus.CHECKED) {
                            validDanNum++;
                        }
                    }
                    break;
            }
        }

        System.out.println(String.format("valid dan num : %1$s", validDanNum + ""));
    }

    /**
     * refreshSelection and refreshBonus both call this before they read chuanMethod, so the string
     * always comes from chuanInfo's current state at offset danOffset.
     */
    private void loadChuanMethod() {
        chuanMethod = chuanInfo.getChuanMethod(0 + danOffset);
    }

    private void resetChuanMethod(int methods, boolean dataFlags) {
        chuanInfo.resetChuanMethod(methods, dataFlags);
    }

    /**
     * Returns early when no buttons were bound, as for a sub-type outside 204 to 206.
     */
    private void updateChuanButton(int index) {
        if (chuanButtons.size() == 0) {
            return;
        }
        styleChuanButton(chuanButtons.get(index), chuanInfo.isSelect(index));
    }

    /**
     * Counts entries flagged isSelectPlay in the local map the view uses. It returns 0 when that
     * map was never set up or lotteryType is not 204, 205 or 206. The merged branch reads
     * allInfoMap directly, so initAllAdapter must have run first.
     */
    private int countSelectedPlays() {
        if (LotterySelectActivity.countChuanTypes() > 1) {
            Iterator<LotteryAllInfo> infoIterator = allInfoMap.values().iterator();
            int count = 0;
            while (infoIterator.hasNext()) {
                LotteryAllInfo info = infoIterator.next();
                if (info.isSelectPlay()) {
                    count++;
                }
            }
            return count;
        }
        switch (lotteryType) {
            case 206:
                Logger.log("%1$s----%2$s", lotteryType, mixtureInfoMap);
                if (mixtureInfoMap != null) {
                    Iterator<LotteryMixturePassInfo> infoIterator = mixtureInfoMap.values().iterator();
                    int count = 0;
                    while (infoIterator.hasNext()) {
                        LotteryMixturePassInfo info = infoIterator.next();
                        if (info.isSelectPlay()) {
                            count++;
                        }
                    }
                    return count;
                }
                break;
            case 205:
                Logger.log("%1$s----%2$s", lotteryType, halfInfoMap);
                if (halfInfoMap != null) {
                    Iterator<LotteryHalfInfo> infoIterator = halfInfoMap.values().iterator();
                    int count = 0;
                    while (infoIterator.hasNext()) {
                        LotteryHalfInfo info = infoIterator.next();
                        if (info.isSelectPlay()) {
                            count++;
                        }
                    }
                    return count;
                }
                break;
            case 204:
                Logger.log("%1$s----%2$s", lotteryType, goalsInfoMap);
                if (goalsInfoMap != null) {
                    Iterator<LotteryGoalsInfo> infoIterator = goalsInfoMap.values().iterator();
                    int count = 0;
                    while (infoIterator.hasNext()) {
                        LotteryGoalsInfo info = infoIterator.next();
                        if (info.isSelectPlay()) {
                            count++;
                        }
                    }
                    return count;
                }
                break;
        }
        return 0;
    }

    @Override
    protected void onButtonClick(View view) {
        switch (view.getId()) {
            case R.id.lottery_select_result_pay_button:
                // Pay is refused below the minimum play count, with a different toast for each
                // danOffset, or when no combination is picked. A signed-out user is sent to login
                // first, with the same extras message 1000 uses.
                if (validNum < 2 - danOffset) {
                    if (danOffset == 0) {
                        this.showToast(R.string.lottery_select_least_two);
                    } else {
                        this.showToast(R.string.lottery_select_least_one);
                    }
                    return;
                } else if (TextUtils.isEmpty(chuanMethod)) {
                    this.showToast(R.string.lottery_select_pay_method);
                    return;
                } else if (!UserSession.isLoggedIn()) {
                    Intent intent = new Intent(LotterySelectActivity.this,
                            LoginActivity.class);
                    intent.putExtra("willgotoactivity", 17);
                    startActivityForResult(intent, 0);
                } else {
                     submitOrder();
                }
                break;
            // Each chuan_n button passes n - 2. Because selectChuan adds danOffset, the resulting
            // index matches the button's place in chuanButtons.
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
            case R.id.lottery_select_chuan_1:
                // chuan_1 passes -1, which becomes index 0 when danOffset is 1.
                selectChuan(true, -1, true);
                break;
        }
    }

    /**
     * Passes chuan + danOffset to chuanInfo.setChuan, restyles that button, and records the index
     * for the pay-limit path. It then reruns selection and pricing, with needFlag acting as
     * overMessage.
     */
    private void selectChuan(boolean isdan, int chuan, boolean needFlag) {
        chuanInfo.setChuan(chuan + danOffset);
        updateChuanButton(chuan + danOffset);
        selectedChuan = chuan + danOffset;
        refreshSelection(needFlag);
        refreshBonus();
    }

    /**
     * Selected buttons get the common_button_ff9933 background with white text; the rest get
     * common_button_c6c3bd with color_666666.
     */
    private void styleChuanButton(TextView button, boolean validValue) {
        if (validValue) {
            button.setBackgroundResource(R.drawable.common_button_ff9933);
            button.setTextColor(getResources().getColor(R.color.white));
        } else {
            button.setBackgroundResource(R.drawable.common_button_c6c3bd);
            button.setTextColor(getResources().getColor(R.color.color_666666));
        }
    }

    /**
     * Opens the help page through the base class's openWebView with the given title.
     */
    @Override
    protected void onRightImageClick(View view) {
        super.onRightImageClick(view);
        openWebView(this, "帮助信息", "http://app.example/v1.0/help/help?type=home_206_help");
    }

    /**
     * Only lotteryType is updated. Adapters, buttons and the title set up earlier are left as they
     * were until something rebuilds them.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.log("LotterySelectActivity---onNewIntent");
        lotteryType = intent.getIntExtra("type", 206);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Logger.log("LotterySelectActivity---onStart");
    }

    /**
     * Counts how many of the four singleton maps (score, goals, half, mixture) have at least one
     * selected play, giving 0 to 4. Any result above 1 switches this screen to the merged
     * allInfoMap, sub-type 210 and the merged button rules. The count is taken fresh at each call
     * and never cached.
     */
    public static int countChuanTypes() {
        int count = 0;
        if (ScoreCollector.collectSelectedScorePlays(OperationDataManager.getInstance().getScoreInfoMap()).size() > 0) {
            count++;
        }
        if (GoalsCollector.collectSelectedGoalsPlays(OperationDataManager.getInstance().getGoalsInfoMap()).size() > 0) {
            count++;
        }
        if (HalfPlaySorter.sortedSelectedPlays(OperationDataManager.getInstance().getHalfInfoMap()).size() > 0) {
            count++;
        }
        if (MixturePassSelectionC.sortedSelectedPlays(OperationDataManager.getInstance().getMixturePassInfoMap1()).size() > 0) {
            count++;
        }
        return count;
    }

    /**
     * In the single-kind case at most one of the three maps can be non-empty, because each one
     * counts toward countChuanTypes, so at most one init runs. The adapter is chosen here from the
     * data, while later methods choose maps by lotteryType, so the two are expected to agree. With
     * only score selections, none of the three runs.
     */
    private void loadAdapters(boolean openType) {
        if (LotterySelectActivity.countChuanTypes() > 1) {
            this.initAllAdapter(openType);
        } else {
            if (GoalsCollector.collectSelectedGoalsPlays(OperationDataManager.getInstance().getGoalsInfoMap()).size() > 0) {
                this.initGoalsAdapter(openType);
            }
            if (HalfPlaySorter.sortedSelectedPlays(OperationDataManager.getInstance().getHalfInfoMap()).size() > 0) {
                this.initHalfAdapter(openType);
            }
            if (MixturePassSelectionC.sortedSelectedPlays(OperationDataManager.getInstance().getMixturePassInfoMap1()).size() > 0) {
                this.initMixtureAdapter(openType);
            }
        }
    }


    /**
     * For each lottery from GameInfoAggregator, the merged entry is set CHECKED when any of the
     * four kind maps holds the same event_id with a dan status value of 1. Entries are only ever
     * set CHECKED here, never cleared, and each event_id is looked up directly in allInfoMap.
     */
    private void restoreDanStatus(Map<String, LotteryAllInfo> allInfoMap) {
        List<LotteryAllInfo> collectAllPlays = GameInfoAggregator.collectSelectedLotteries();
        int size = collectAllPlays.size();
        for (int i = 0; i < size; i++) {
            if (OperationDataManager.getInstance().getHalfInfoMap() != null
                    && (OperationDataManager.getInstance().getHalfInfoMap().get(collectAllPlays.get(i).getPlayInfo().event_id) != null)
                    && OperationDataManager.getInstance().getHalfInfoMap().get(collectAllPlays.get(i).getPlayInfo().event_id).getDanStatusValue() == 1) {
                allInfoMap.get(collectAllPlays.get(i).getPlayInfo().event_id).setSelectDanStatus(DanStatus.LotteryDanStatus.CHECKED);
            }
            if (OperationDataManager.getInstance().getScoreInfoMap() != null
                    && (OperationDataManager.getInstance().getScoreInfoMap().get(collectAllPlays.get(i).getPlayInfo().event_id) != null)
                    && OperationDataManager.getInstance().getScoreInfoMap().get(collectAllPlays.get(i).getPlayInfo().event_id).getDanStatusValue() == 1) {
                allInfoMap.get(collectAllPlays.get(i).getPlayInfo().event_id).setSelectDanStatus(DanStatus.LotteryDanStatus.CHECKED);
            }
            if (OperationDataManager.getInstance().getGoalsInfoMap() != null
                    && (OperationDataManager.getInstance().getGoalsInfoMap().get(collectAllPlays.get(i).getPlayInfo().event_id) != null)
                    && OperationDataManager.getInstance().getGoalsInfoMap().get(collectAllPlays.get(i).getPlayInfo().event_id).getDanStatusValue() == 1) {
                allInfoMap.get(collectAllPlays.get(i).getPlayInfo().event_id).setSelectDanStatus(DanStatus.LotteryDanStatus.CHECKED);
            }
            if (OperationDataManager.getInstance().getMixturePassInfoMap1() != null
                    && (OperationDataManager.getInstance().getMixturePassInfoMap1().get(collectAllPlays.get(i).getPlayInfo().event_id) != null)
                    && OperationDataManager.getInstance().getMixturePassInfoMap1().get(collectAllPlays.get(i).getPlayInfo().event_id).getDanStatusValue() == 1) {
                allInfoMap.get(collectAllPlays.get(i).getPlayInfo().event_id).setSelectDanStatus(DanStatus.LotteryDanStatus.CHECKED);
            }
        }
    }

    /**
     * On a fresh open, the singleton's merged map is emptied and refilled from
     * GameInfoAggregator.collectSelectedLotteries(); after a restore, the cached map is used as it
     * is. Dan marks from the kind maps are then copied in, and the adapter also receives
     * messageHandler.
     */
    private void initAllAdapter(boolean openType) {
        if (allInfoMap == null) {
            if (isFirstOpen) {
                OperationDataManager.getInstance().clearAllInfoMap();
                for (int i = 0; i < GameInfoAggregator.collectSelectedLotteries().size(); i++) {
                    OperationDataManager.getInstance().putAllInfoEntry(GameInfoAggregator.collectSelectedLotteries().get(i));
                }
            }
            allInfoMap = OperationDataManager.getInstance().getAllInfoMap();
            this.restoreDanStatus(allInfoMap);
            allAdapter = new MixturePassAdapter2(LotterySelectActivity.this, allInfoMap, messageHandler, openType);
            allAdapter.setCallback(this);
            resultListView.setAdapter(allAdapter);

            // The list's height is fitted to its rows each time an adapter is attached.
            CommonUtils.fitListViewHeight(resultListView);
        }
    }

    /**
     * Uses the singleton's half map itself, so changes made through this adapter land in
     * OperationDataManager directly; the adapter also gets messageHandler.
     */
    private void initHalfAdapter(boolean openType) {
        if (halfInfoMap == null) {
            halfInfoMap = OperationDataManager.getInstance().getHalfInfoMap();
            halfAdapter = new LotteryHalfInfoAdapter(LotterySelectActivity.this,
                    halfInfoMap, messageHandler, openType);
            halfAdapter.setListener(this);
            resultListView.setAdapter(halfAdapter);

            CommonUtils.fitListViewHeight(resultListView);
        }
    }

    /**
     * Works on a copy of the mixture map. Entry edits are shared with the singleton, but keys
     * added or removed in one map do not show in the other, which is why releaseAdapters clears
     * both.
     */
    private void initMixtureAdapter(boolean openType) {
        if (mixtureInfoMap == null) {
            mixtureInfoMap = new HashMap<String, LotteryMixturePassInfo>(
                    OperationDataManager.getInstance().getMixturePassInfoMap1());
            mixtureAdapter = new LotteryMixturePassAdapter(LotterySelectActivity.this,
                    mixtureInfoMap, openType);
            mixtureAdapter.setListener(this);
            resultListView.setAdapter(mixtureAdapter);

            CommonUtils.fitListViewHeight(resultListView);
        }
    }

    /**
     * As with the half map, the goals adapter works on the singleton's map itself, but it gets no
     * message handler.
     */
    private void initGoalsAdapter(boolean openType) {
        if (goalsInfoMap == null) {
            goalsInfoMap = OperationDataManager.getInstance().getGoalsInfoMap();
            goalsAdapter = new GoalsSelectAdapter(LotterySelectActivity.this, goalsInfoMap, openType);
            goalsAdapter.setChangeListener(this);
            resultListView.setAdapter(goalsAdapter);

            CommonUtils.fitListViewHeight(resultListView);
        }
    }

    /**
     * Called by the adapters after a row change; it reruns the title, dan status and bonus in that
     * order.
     */
    @Override
    public void onSelectionChanged() {
        this.refreshAll();
    }

    /**
     * Builds an OrderRequest from multiple, chuanMethod and payAmount as they were last priced. It
     * picks the request class and method name by view and hands the request's payload to the base
     * class's payOrder.
     */
    private void submitOrder() {
        OrderRequest orderRequest = new OrderRequest();
        // Every order from this screen uses lottery type 2. Merged selections use sub-type 210
        // with method "all"; a single kind keeps lotteryType as its sub-type.
        orderRequest.setLotteryType(2);
        orderRequest.setMultiple(multiple);
        orderRequest.setChuanMethod(chuanMethod);
        orderRequest.setAmount(payAmount);

        OrderTask orderTask = null;
        if (LotterySelectActivity.countChuanTypes() > 1) {
            orderRequest.setLotterySubType(210);
            orderRequest.setMethod("all");
            orderTask = new AllPayRequest(allInfoMap, orderRequest);
        } else {
            orderRequest.setLotterySubType(lotteryType);
            switch (lotteryType) {
                case 206:
                    orderRequest.setMethod("all");
                    orderTask = new MixturePassPayRequest(mixtureInfoMap, orderRequest);
                    break;
                case 205:
                    orderRequest.setMethod("half_aud");
                    orderTask = new HalfPayRequest(halfInfoMap, orderRequest);
                    break;
                case 204:
                    orderRequest.setMethod("goals");
                    orderTask = new GoalsPayRequest(goalsInfoMap, orderRequest);
                    break;
            }
        }

        payOrder(orderTask.buildPayload());
    }

    /**
     * Hides the keyboard, opens MyLotteryActivity with isrefersh set to true, and finishes this
     * screen so back does not return to it.
     */
    private void returnToMyLottery() {
        CommonUtils.hideKeyboard(LotterySelectActivity.this, numberEdit);
        Intent intent = new Intent(LotterySelectActivity.this,
                MyLotteryActivity.class);
        intent.putExtra("isrefersh", true);
        startActivity(intent);
        finish();
    }

    /**
     * The only place validNum is set, which is why refreshAll calls it first. The header shows the
     * count together with the earliest close time.
     */
    private void refreshTitle() {
        validNum = this.countSelectedPlays();
        resultTitle.setText(getString(R.string.lottery_select_result_title,
                validNum, TimeFormatter.formatTime("" + this.getEarliestCloseTime())));
    }

    /**
     * Returns the smallest close_sale_time, parsed as a long, over the shown map, or 0 when that
     * map is null or empty. Example: 1700, 1500 and 1600 give 1500.
     */
    private long getEarliestCloseTime() {
        long earliestTime = 0;
        if (LotterySelectActivity.countChuanTypes() > 1) {
            if (allInfoMap != null) {
                Iterator<LotteryAllInfo> infoIterator = allInfoMap.values().iterator();
                int idx = 0;
                while (infoIterator.hasNext()) {
                    LotteryAllInfo info = infoIterator.next();
                    if (idx == 0) {
                        earliestTime = Long.parseLong(info.getPlayInfo().close_sale_time);
                    } else {
                        if (earliestTime >= Long.parseLong(info.getPlayInfo().close_sale_time)) {
                            earliestTime = Long.parseLong(info.getPlayInfo().close_sale_time);
                        }
                    }
                    idx++;
                }
            }
        } else {
            switch (lotteryType) {
                case 206:
                    if (mixtureInfoMap != null) {
                        Iterator<LotteryMixturePassInfo> infoIterator = mixtureInfoMap.values().iterator();
                        int idx = 0;
                        while (infoIterator.hasNext()) {
                            LotteryMixturePassInfo info = infoIterator.next();
                            if (idx == 0) {
                                earliestTime = Long
                                        .parseLong(info.getPlayInfo().close_sale_time);
                            } else {
                                if (earliestTime >= Long
                                        .parseLong(info.getPlayInfo().close_sale_time)) {
                                    earliestTime = Long
                                            .parseLong(info.getPlayInfo().close_sale_time);
                                }
                            }
                            idx++;
                        }
                    }
                    break;
                case 205:
                    if (halfInfoMap != null) {
                        Iterator<LotteryHalfInfo> infoIterator = halfInfoMap.values().iterator();
                        int idx = 0;
                        while (infoIterator.hasNext()) {
                            LotteryHalfInfo info = infoIterator.next();
                            if (idx == 0) {
                                earliestTime = Long
                                        .parseLong(info.getPlayInfo().close_sale_time);
                            } else {
                                if (earliestTime >= Long
                                        .parseLong(info.getPlayInfo().close_sale_time)) {
                                    earliestTime = Long
                                            .parseLong(info.getPlayInfo().close_sale_time);
                                }
                            }
                            idx++;
                        }
                    }
                    break;
                case 204:
                    if (goalsInfoMap != null) {
                        Iterator<LotteryGoalsInfo> infoIterator = goalsInfoMap.values().iterator();
                        int idx = 0;
                        while (infoIterator.hasNext()) {
                            LotteryGoalsInfo info = infoIterator.next();
                            if (idx == 0) {
                                earliestTime = Long
                                        .parseLong(info.getPlayInfo().close_sale_time);
                            } else {
                                if (earliestTime >= Long
                                        .parseLong(info.getPlayInfo().close_sale_time)) {
                                    earliestTime = Long
                                            .parseLong(info.getPlayInfo().close_sale_time);
                                }
                            }
                            idx++;
                        }
                    }
                    break;
            }
        }
        return earliestTime;
    }

    /**
     * Updates buttons and dan status with overMessage false, so reaching the minimum play count
     * does not force every entry to INVALID.
     */
    private void refreshDanStatus() {
        this.refreshSelection(false);
    }

    /**
     * With too few plays or no combination, the amount and range go to zero, which also disables
     * the pay button. Otherwise ChuanCalcTask works on the shown map with chuanInfo and reports
     * back through two callbacks.
     */
    private void refreshBonus() {
        this.loadChuanMethod();
        if (validNum < 2 - danOffset || TextUtils.isEmpty(chuanMethod)) {
            clearBonus();
            return;
        }

        Map infoMap = null;
        if (LotterySelectActivity.countChuanTypes() > 1) {
            infoMap = allInfoMap;
        } else {
            switch (lotteryType) {
                case 204:
                    infoMap = goalsInfoMap;
                    break;
                case 205:
                    infoMap = halfInfoMap;
                    break;
                case 206:
                    infoMap = mixtureInfoMap;
                    break;
            }
        }
        ChuanCalcTask calcTask = new ChuanCalcTask(infoMap,
                chuanInfo);
        calcTask.setCallback(new OperationCallback() {

            @Override
            public void onOddsReceived(double[] minAndMaxOdds) {
                // Odds are scaled by the multiple and by 2. Example: a min of 1.5 and a max of 4.0
                // with multiple 3 show 9.0 to 24.0.
                showBonusRange(minAndMaxOdds[0] * multiple * 2.0, minAndMaxOdds[1] * multiple
                        * 2.0);
            }

            @Override
            public void onCodeReceived(int code) {
                // The code times the multiple goes to showAmount, which doubles it again for
                // payAmount. Example: 6 with multiple 3 gives showAmount(18) and a payAmount of
                // 36.
                showAmount(code * multiple);
            }
        });
        calcTask.start();
    }

    /**
     * Order matters: refreshTitle sets validNum, and the dan and bonus steps read it.
     */
    private void refreshAll() {
        refreshTitle();
        refreshDanStatus();
        refreshBonus();
    }

    private void clearBonus() {
        showAmount(0);
        showBonusRange(0, 0);
    }

    /**
     * amount already includes the multiple, so amount * 2 / multiple is the cost at a multiple of
     * 1.
     */
    private void showAmount(int amount) {
        payAmount = amount * 2;
        updatePayButton(payAmount);
        if (payAmount > 100000) {//超过支付限额
            // If even a multiple of 1 costs more than 100000, the quotient is 0. The dialog is
            // then shown, the last combination index is passed to setChuan again, selection is
            // rechecked with overMessage true, and colorRangeTask later restores the previous
            // range text.
            if (100000 / (amount * 2 / multiple) == 0) {
                showOverMoneyDialog(LotterySelectActivity.this);

                chuanInfo.setChuan(selectedChuan);
                updateChuanButton(selectedChuan);
                this.refreshSelection(true);
                handler.post(colorRangeTask);
            } else {
                // Otherwise the multiple is cut to the largest one that fits, and the watcher
                // reprices. Example: code 300 at multiple 200 gives amount 60000 and payAmount
                // 120000; 100000 / 600 = 166 is written, and repricing gives a payAmount of 99600.
                numberEdit.setText(100000
                        / (amount * 2 / multiple) + "");
            }
        } else {
            // Within the limit, the summary shows amount / multiple, the multiple and payAmount.
            // The colored span runs from just after the first '=' to one character before the end.
            String amountText = getString(
                    R.string.lottery_select_result_range_num,
                    amount / multiple, multiple, payAmount);

            int start = amountText.indexOf("=");

            CommonUtils.setColoredText(numberText,
                    getResources().getColor(R.color.color_ff9933), amountText,
                    start + 1, amountText.length() - 1, 0);
        }
    }

    /**
     * Puts the older of the two stored range texts back on screen and copies it over the newer
     * slot, so the list then holds the restored text twice. Because it is posted through handler,
     * it runs only after the current main-thread work returns.
     */
    private final Runnable colorRangeTask = new Runnable() {

        @Override
        public void run() {
            String rangeMessageText = rangeMessages.get(0);
            int count = rangeMessageText.indexOf(":");
            CommonUtils.setColoredText(rangeMessage, getResources().getColor(R.color.color_ff9933), rangeMessageText, count + 1, rangeMessageText.length(), 0);
            rangeMessages.remove(1);
            rangeMessages.add(1, rangeMessageText);
        }
    };

    /**
     * Pay is clickable only while payAmount is positive, so a cleared bonus always blocks it.
     */
    private void updatePayButton(int payAmount) {
        if (payAmount > 0) {
            payButton.setBackgroundResource(R.drawable.lottery_main_commit_button_yellow);
            payButton.setClickable(true);
            payButton.setEnabled(true);
        } else {
            payButton.setBackgroundResource(R.drawable.lottery_main_commit_button_gray);
            payButton.setClickable(false);
            payButton.setEnabled(false);
        }
    }

    /**
     * Colors the text from just after the first ':' to the end, then stores it, dropping the
     * oldest entry once two are kept.
     */
    private void showBonusRange(double minOdds, double maxOdds) {
        String rangeText = CommonUtils.formatRange(LotterySelectActivity.this, minOdds, maxOdds);

        int count = rangeText.indexOf(":");
        CommonUtils.setColoredText(rangeMessage, getResources().getColor(R.color.color_ff9933), rangeText, count + 1, rangeText.length(), 0);
        if (rangeMessages.size() < 2) {
            rangeMessages.add(rangeText);
        } else {
            rangeMessages.add(rangeText);
            rangeMessages.remove(0);
        }
    }

    /**
     * Reads the pay_result extra, compared without regard to case. "success" starts a status check
     * on tradeNo; "fail" and "cancel" show a dialog with a message, and any other non-empty value
     * shows the same dialog with an empty message.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.log("LotterySelectActivity---onActivityResult");

        if (requestCode == 0) {
            Logger.log("from login ...");
        }

        // A result that carries no Intent, as a login return may, stops here after the logging
        // above.
        if (data == null) {
            return;
        }
        String info = "";
        String str = data.getExtras().getString("pay_result");
        if (!TextUtils.isEmpty(str)) {
            if (str.equalsIgnoreCase("success")) {
                checkPayStatus(tradeNo, "UnionPayMobileApp");
            } else {
                if (str.equalsIgnoreCase("fail")) {
                    info = "支付失败！";
                } else if (str.equalsIgnoreCase("cancel")) {
                    info = "用户取消了支付";
                }
                XSHAlertDialog.Builder builder = new XSHAlertDialog.Builder(
                        this);
                builder.setTitle3("支付结果通知");
                builder.setMessage(info);
                builder.setCancelable(true);
                builder.setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        });
                XSHAlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        }
    }

    /**
     * Back from the title bar, like the system back key below, hides the keyboard and finishes
     * without clearing selection data, unlike onPayFinished.
     */
    @Override
    protected void onBackClick(View view) {
        CommonUtils.hideKeyboard(LotterySelectActivity.this, numberEdit);
        finish();
    }

    @Override
    public void onBackPressed() {
        CommonUtils.hideKeyboard(LotterySelectActivity.this, numberEdit);
        finish();
    }

    /**
     * In the merged view, all five singleton maps are cleared and the local references dropped; in
     * a single-kind view only that sub-type's maps are. Clearing a local alias empties the same
     * map a second time, while for mixture it empties the separate copy.
     */
    private void releaseAdapters() {
        if (LotterySelectActivity.countChuanTypes() > 1) {
            // 删除数据
            OperationDataManager.getInstance().clearMixturePassInfoMap1();
            if (mixtureInfoMap != null) {
                mixtureInfoMap.clear();
                mixtureInfoMap = null;
            }
            OperationDataManager.getInstance().clearGoalsInfoMap();
            if (goalsInfoMap != null) {
                goalsInfoMap.clear();
                goalsInfoMap = null;
            }
            OperationDataManager.getInstance().clearHalfInfoMap();
            if (halfInfoMap != null) {
                halfInfoMap.clear();
                halfInfoMap = null;
            }
            OperationDataManager.getInstance().clearAllInfoMap();
            if (allInfoMap != null) {
                allInfoMap.clear();
                allInfoMap = null;
            }
            OperationDataManager.getInstance().clearScoreInfoMap();
        } else {
            switch (lotteryType) {
                case 206:
                    // 删除数据
                    OperationDataManager.getInstance().clearMixturePassInfoMap1();
                    if (mixtureInfoMap != null) {
                        mixtureInfoMap.clear();
                        mixtureInfoMap = null;
                    }
                    break;
                case 205:
                    OperationDataManager.getInstance().clearHalfInfoMap();
                    if (halfInfoMap != null) {
                        halfInfoMap.clear();
                        halfInfoMap = null;
                    }
                    break;
                case 204:
                    OperationDataManager.getInstance().clearGoalsInfoMap();
                    if (goalsInfoMap != null) {
                        goalsInfoMap.clear();
                        goalsInfoMap = null;
                    }
                    break;
            }
        }
        // chuanButtons is null from here on, so any later use has to check for it, as onDestroy
        // does.
        chuanButtons.clear();
        chuanButtons = null;
    }

    /**
     * The OK handler does nothing of its own; the dialog is built and shown in one chain.
     */
    private static void showOverMoneyDialog(Context context) {
        new XSHAlertDialog.Builder(context).setMessage(
                context.getResources().getString(R.string.over_money)).setPositiveButton(
                R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
    }

    /**
     * chuanButtons may already be null after releaseAdapters, hence the check.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        chuanInfo = null;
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

    /**
     * Starts the UPPayAssistEx payment screen for trade number tn; onActivityResult then reads the
     * pay_result extra that comes back.
     */
    @Override
    public void onPayCallback(Activity context, String tn) {
        UPPayAssistEx.startPayByJAR(context, PayActivity.class, null, null, tn, "00");
    }

    public boolean pendingReload = false;
}
