/*
 * Shows one match's odds for a single odds type in a window anchored to the bottom of the screen,
 * with a company list on top and a history list below. createContentView reads the match, type and
 * selected id from the launching Intent's extras and builds both adapters. initWindow then sizes
 * the window and posts message 9, which starts the first detail load with the loading view. Each
 * onResume posts message 2, which reloads the company rows, takes the adapter's selected id as the
 * current id and loads the details again without the loading view. Message 1 copies cached details
 * from LotteryCache into the history list.
 */
package com.jalvirex.caipiao.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvirex.caipiao.R;
import com.jalvirex.caipiao.adapter.OddCompanyAdapter;
import com.jalvirex.caipiao.adapter.OddDetailAdapter;
import com.jalvirex.caipiao.data.LotteryCache;
import com.jalvirex.caipiao.commons.util.StatusBarTintHelper;
import com.jalvirex.caipiao.response.MatchOddResponse;

public class OddDetailActivity extends BasicTwoActivity {

    private String oddId, matchId;
    String typeTitle;
    int oddType;
    private int position;
    /**
     * Height applied to the window in initWindow, read from the "hight" extra.
     */
    private int windowHeight;
    private boolean isLib;

    /**
     * Odds for the match, passed in through the extras. The company list is filled from its euro,
     * aisa or over_under field according to oddType, so it must be present when the activity
     * starts.
     */
    private MatchOddResponse.Odd matchOdd;

    private TextView titleLeft;
    private TextView titleMid;
    private TextView titleRight;
    private ListView oddsList;
    private ListView historyList;
    private TextView titleView;
    private LinearLayout headerLayout;
    private LinearLayout settingsLayout;

    OddCompanyAdapter oddAdapter;
    private OddDetailAdapter historyAdapter;

    /**
     * Starts an OddDetailCallback for the given type and odd id, together with the activity's
     * match id and isLib flag, and passes the showLoadingView flag through.
     */
    private void loadOddDetail(boolean showLoadingView, int type, String id) {
        new OddDetailCallback(this, this, showLoadingView, type, id, matchId, isLib).execute();
    }

    private void initBottomViews(){
        settingsLayout.setOnClickListener(new OddSetClickListener(this));
    }

    /**
     * Creates fresh adapters for both lists. It then sets the header labels, header colour,
     * company rows and the history adapter's plain-text mode for oddType 1, 2 or 3. Any other
     * value leaves the labels and rows untouched, but the incoming oddId is still marked as
     * selected.
     */
    private void updateTabSelection(){
        oddAdapter = new OddCompanyAdapter(this, oddType);
        oddsList.setAdapter(oddAdapter);

        historyAdapter = new OddDetailAdapter(this, oddType);
        historyList.setAdapter(historyAdapter);

        // Only type 1 puts the history adapter in plain-text mode; types 2 and 3 turn it off.
        if(oddType == 1){
            titleLeft.setText("主胜");
            titleMid.setText("平局");
            titleRight.setText("客胜");
            headerLayout.setBackgroundColor(getResources().getColor(R.color.color_ADD597));
            oddAdapter.loadRows(matchOdd.euro);
            historyAdapter.setPlainText(true);
        } else if(oddType == 2){
            titleLeft.setText("主水");
            titleMid.setText("让球");
            titleRight.setText("客水");
            headerLayout.setBackgroundColor(getResources().getColor(R.color.ll_blue));
            oddAdapter.loadRows(matchOdd.aisa);
            historyAdapter.setPlainText(false);
        } else if(oddType == 3){
            titleLeft.setText("大");
            titleMid.setText("盘口");
            titleRight.setText("小");
            headerLayout.setBackgroundColor(getResources().getColor(R.color.deep_blue));
            oddAdapter.loadRows(matchOdd.over_under);
            historyAdapter.setPlainText(false);
        }

        oddAdapter.setSelectedId(oddId);
        oddAdapter.notifyDataSetChanged();

        oddsList.setOnItemClickListener(new OddItemClickListener(this));
    }

    /**
     * Replaces the history rows only when the cache holds details, so an empty cache keeps
     * whatever the list already shows.
     */
    private void showCachedHistory(){
        if(LotteryCache.getInstance().getOddDetails().size() != 0){
            historyAdapter.setOdds(LotteryCache.getInstance().getOddDetails());
            historyAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onViewClick(View view){
        switch (view.getId()) {
            default:
                break;
        }
    }

    @Override
    @SuppressLint("NewApi")
    public void initWindow(){
        // Full display width, the caller's height and bottom gravity make the activity appear as a
        // sheet along the bottom edge, and touching outside it closes it.
        Display display = this.getWindow().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.height = windowHeight;
        lp.width = (int) (display.getWidth()*1.0);
        this.getWindow().setAttributes(lp);
        this.getWindow().setGravity(Gravity.BOTTOM);
        this.setFinishOnTouchOutside(true);
        titleView.setText(typeTitle);
        // Message 9 triggers the first detail load, with the loading view, once the window is set
        // up.
        uiHandler.sendEmptyMessage(9);
        // The status bar tint helper is applied only from API level 19 up, using a transparent
        // colour.
        if(Build.VERSION.SDK_INT>=19){
            StatusBarTintHelper tintManager = new StatusBarTintHelper(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.transparent);//通知栏所需颜色
        }
    }

    @Override
    protected void handleMessage(Message msg){
        super.handleMessage(msg);
        switch (msg.what) {
        case 1:
            showCachedHistory();
            break;
        // Re-reads the company rows for the current type, then reloads the details without the
        // loading view. This runs on every resume.
        case 2:
            if(oddType == 1){
                oddAdapter.loadRows(matchOdd.euro);
            } else if(oddType == 2){
                oddAdapter.loadRows(matchOdd.aisa);
            } else if(oddType == 3){
                oddAdapter.loadRows(matchOdd.over_under);
            }
            // Adopts whatever id the adapter reports as selected, so the detail request below uses
            // the same id as the list highlight.
            oddId = oddAdapter.getSelectedId();
            oddAdapter.setSelectedId(oddId);
            oddAdapter.notifyDataSetChanged();
            loadOddDetail(false, oddType, oddId);
            break;
        case 9:
            loadOddDetail(true, oddType, oddId);
            break;
        default:
            break;
        }
    }

    @Override
    public View createContentView() {
        // getExtras() returns null when the Intent carries no extras, and the reads below would
        // then throw.
        Bundle bundle = getIntent().getExtras();
        oddId = bundle.getString("id");
        matchId = bundle.getString("mid");
        oddType = bundle.getInt("type");
        position = bundle.getInt("position");
        windowHeight = bundle.getInt("hight");
        isLib = bundle.getBoolean("is_lib");
        matchOdd = (MatchOddResponse.Odd)bundle.getSerializable("match_odd");

        // typeTitle stays null for any type other than 1, 2 or 3; initWindow shows it in the title
        // view.
        if(oddType == 1){
            typeTitle = "欧赔";
        } else if(oddType == 2){
            typeTitle = "亚赔";
        } else if(oddType == 3){
            typeTitle = "大小球";
        }

        // don't show the bottom bar
        showBottomBar = false;

        View view = LayoutInflater.from(this).inflate(R.layout.odd_detail, null, false);

        titleView = (TextView)view.findViewById(R.id.my_layout_tv);
        titleLeft = (TextView)view.findViewById(R.id.tv1);
        titleMid = (TextView)view.findViewById(R.id.tv2);
        titleRight = (TextView)view.findViewById(R.id.tv3);
        headerLayout = (LinearLayout)view.findViewById(R.id.my_layout);
        settingsLayout = (LinearLayout)view.findViewById(R.id.match_detail_odd1_set);
        oddsList = (ListView)view.findViewById(R.id.odd_detail_lv1);
        historyList = (ListView)view.findViewById(R.id.odd_detail_lv2);

        // updateTabSelection needs the views found above and matchOdd, so it runs last.
        initBottomViews();
        updateTabSelection();
        return view;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posting message 2 runs the reload through handleMessage rather than directly inside
        // onResume.
        uiHandler.sendEmptyMessage(2);
    }
}
