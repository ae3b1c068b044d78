/*
 * Shows who claimed a red envelope identified by the "id" intent extra. The screen has a header
 * with the sender's avatar, level badges, title, amount won and a status line, above a paged list
 * of claim records. handleCustomCreate builds the screen, setupViews starts the first
 * EnvelopeResultTask, and onScroll asks for further pages near the end of the list. The scroll
 * listener and the task callback share the loadBlocked flag and the page counter, and the callback
 * advances page and reopens loading only when a page returned records. Every successful reply
 * rebinds the header and appends its records to the splits list that the adapter displays.
 */
package com.jalvirex.caipiao.ui;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.jalvirex.caipiao.R;
import com.jalvirex.caipiao.adapter.EnvelopeResultAdapter;
import com.jalvirex.caipiao.commons.log.Logger;
import com.jalvirex.caipiao.commons.util.CommonUtils;
import com.jalvirex.caipiao.commons.util.ImageUtils;
import com.jalvirex.caipiao.commons.util.LevelBadgeHelper;
import com.jalvirex.caipiao.commons.util.StatusBarTintHelper;
import com.jalvirex.caipiao.commons.util.TimeFormatter;
import com.jalvirex.caipiao.response.EnvelopeResultResponse;
import com.jalvirex.caipiao.task.EnvelopeResultTask;

import java.util.ArrayList;

public class EnvelopeResultActivity extends BasicActivity {
    /**
     * Read from the intent in setupViews; it is null when the extra is absent and is passed
     * unchanged to every request.
     */
    private String envelopeId;

    private ListView envelopeListView;

    private EnvelopeResultAdapter envelopeAdapter;//listView的适配器

    private ImageView userIcon;

    private ImageView levelIcon;

    private TextView nameText;

    private TextView levelText;

    private TextView titleText;

    private TextView wonText;

    private TextView descriptionText;

    private Bitmap defaultAvatar = null;

    private LinearLayout bottomLayout;

    private DisplayImageOptions imageOptions;

    /**
     * Starts true so scrolling cannot request pages before the first response arrives; onScroll
     * sets it before each request, and onSuccess clears it only after a non-empty page.
     */
    private boolean loadBlocked = true;          // 防止滑动到底部时重复加载

    /**
     * Next page to request; it is read when each task is built and incremented only after a page
     * with records, so an empty or failed reply leaves the same number.
     */
    private int page = 1;

    /**
     * Accumulates records across pages; the adapter is handed this same list, so appended pages
     * show below earlier ones.
     */
    private ArrayList<EnvelopeResultResponse.Splits> splits = new ArrayList<EnvelopeResultResponse.Splits>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Keeps the screen on while this window is shown; the flag is set on the window before
        // super.onCreate.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // requestWindowFeature must run before any setContentView, so it is placed ahead of
        // super.onCreate and the content set in handleCustomCreate.
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // FLAG_TRANSLUCENT_STATUS exists from KitKat on, so older versions keep the default status
        // bar, while newer ones get a translucent bar with the envelope_red tint behind it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //透明状态栏
            this.setTranslucentStatus(true);
            StatusBarTintHelper tintManager = new StatusBarTintHelper(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.envelope_red);
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        // The bit is set or cleared on the attributes read from getAttributes, and setAttributes
        // writes them back so the window applies the change.
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    @Override
    boolean handleCustomCreate(Bundle savedInstanceState) {
        LayoutInflater inflater = LayoutInflater.from(this);
        // The shell layout's content_lay container receives the envelope content at full width and
        // height.
        View root = inflater.inflate(R.layout.basic_layout, null, false);
        // createContentView also runs bindViews, so the list and header views exist before
        // setupViews uses them.
        View contentView = createContentView();
        if (contentView != null) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            LinearLayout linearLayout = (LinearLayout) root.findViewById(R.id.content_lay);
            linearLayout.addView(contentView, lp);
        }
        super.setContentView(root);
        greenColor = getResources().getColor(R.color.color_bottom_green);
        bottomColor = getResources().getColor(R.color.color_bottom);
        bottomLayout = (LinearLayout) findViewById(R.id.bottom_lay);
        bottomLayout.setVisibility(View.GONE);
        onInitComplete();
        //初始化标题栏
        initTitleBar();
        // Runs after initTitleBar so the title bar is ready before setRightVisibility and the
        // first load.
        setupViews(savedInstanceState);
        return true;
    }

    @Override
    public void setupViews(Bundle savedInstanceState) {
        envelopeId = getIntent().getStringExtra("id");
        setRightVisibility(View.GONE);
        envelopeAdapter = new EnvelopeResultAdapter(this);
        // The header was added in bindViews before this setAdapter call, because older ListView
        // versions reject addHeaderView after an adapter is set.
        envelopeListView.setAdapter(envelopeAdapter);
        // Pre-cropped fallback avatar, reused by bindResult whenever the sender has no avatar URL.
        defaultAvatar = ImageUtils.cropToRoundedSquare(BitmapFactory.decodeResource(getResources(), R.drawable.user_icon));
        initImageOptions();
        loadEnvelopeResult(true);
    }

    private void initImageOptions() {
        // Transparent placeholders for loading, empty URL and failure leave the image area blank.
        // The bitmap is cached in memory and on disk, and RoundedBitmapDisplayer receives 360 as
        // its corner radius in pixels.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.color.transparent)
                .showImageForEmptyUri(R.color.transparent)
                .showImageOnFail(R.color.transparent)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new RoundedBitmapDisplayer(360))
                .delayBeforeLoading(0)
                .build();
    }

    //继承BasicActivity表示未布局,放入的View用这个方法
    @Override
    public View createContentView() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View body = inflater.inflate(R.layout.envelope_result, null);
        bindViews(body);
        return body;
    }

    //绑定控件
    private void bindViews(View rootView) {
        envelopeListView = (ListView) rootView.findViewById(R.id.envelope_listview);
        // The header is inflated on its own and added as a list header, so it scrolls with the
        // records and counts as one item in totalItemCount.
        View headView = LayoutInflater.from(this).inflate(R.layout.envelope_result_head, null);
        userIcon = (ImageView) headView.findViewById(R.id.user_icon);
        levelIcon = (ImageView) headView.findViewById(R.id.icon_level);
        nameText = (TextView) headView.findViewById(R.id.name);
        levelText = (TextView) headView.findViewById(R.id.lvl);
        titleText = (TextView) headView.findViewById(R.id.title);
        wonText = (TextView) headView.findViewById(R.id.won);
        descriptionText = (TextView) headView.findViewById(R.id.description);
        envelopeListView.addHeaderView(headView);
        envelopeListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires when fewer than a screenful of items remain below the last visible one.
                // For example, with 21 items (header plus 20 records), 8 visible and last visible
                // position 14, 21 - 14 = 7 < 8, so the next page loads.
                if (totalItemCount - view.getLastVisiblePosition() < visibleItemCount) {
                    if (!loadBlocked) {
                        // Set before the call so that the many onScroll events during one fling
                        // start only one request.
                        loadBlocked = true;
                        loadEnvelopeResult(false);
                    }
                }
            }
        });
    }

    @Override
    protected void onButtonClick(View view) {
        switch (view.getId()) {
        }
    }

    @Override
    protected void onRightClick(View view) {
    }

    private void loadEnvelopeResult(boolean fresh) {
        // 获得红包领取人群数据
        new EnvelopeResultTask(this, fresh, envelopeId, page) {
            @Override
            protected void showLoadingView() {

            }

            @Override
            protected void onSuccess(EnvelopeResultResponse result) {
                // Only a reply with code 0 and non-null data is used; otherwise loadBlocked stays
                // true and scrolling issues no more requests.
                if (result != null && result.code == 0 && result.data != null) {
                    // An empty page marks the end of the list: loading stays blocked and page is
                    // not advanced.
                    if (result.data.splits.size() == 0) {
                        loadBlocked = true;
                    } else {
                        page++;
                        loadBlocked = false;
                    }
                    // Called for empty pages as well, so the header is refreshed on each reply
                    // even when no records are appended.
                    bindResult(result.data);
                }
            }
        }.execute();
    }

    //绑定数据
    private void bindResult(EnvelopeResultResponse.EnvelopeResult envelopeResult) {
        setTitleText("足彩通红包");
        // An empty or null avatar URL falls back to the cropped default bitmap instead of the
        // image loader.
        if (!TextUtils.isEmpty(envelopeResult.detail.user.avatar)) {
            ImageLoader.getInstance().displayImage(envelopeResult.detail.user.avatar, userIcon, imageOptions);
        } else {
            userIcon.setImageBitmap(defaultAvatar);
        }
        nameText.setText(envelopeResult.detail.user.nick_name);
        LevelBadgeHelper.setLevelBackground(this, envelopeResult.detail.user.level, levelText, nameText);
        LevelBadgeHelper.setLevelIcon(this, envelopeResult.detail.user.level, levelIcon);
        LevelBadgeHelper.setLevelBackgroundIcon(this, envelopeResult.detail.user.level, userIcon);
        titleText.setText(envelopeResult.detail.title);
        // The amount is compared as text, so only the exact string "0.00" hides it; "0" or "0.0"
        // would still be shown.
        if ("0.00".equals(envelopeResult.won)) {
            wonText.setVisibility(View.GONE);
        } else {
            wonText.setVisibility(View.VISIBLE);
            String w = envelopeResult.won + "元";
            // With won "12.50" the text is "12.50元", and the range w.length()-1 to w.length(),
            // here 5 to 6, covers only the trailing 元.
            CommonUtils.setColoredText(wonText, getResources().getColor(R.color.black), w, w.length() - 1, w.length(), 39);

        }
        // Status 1 shows grabbed/total counts and grabbed/total money. Status 2 shows the count
        // and the time from start_time to end_time, and status 3 shows grabbed/total counts. Any
        // other status leaves the previous text.
        if (envelopeResult.detail.status == 1) {
            descriptionText.setText(String.format(getResources().getString(R.string.envelope_description1), envelopeResult.detail.grabbed_num + "/" + envelopeResult.detail.num, envelopeResult.detail.grabbed_money + "/" + envelopeResult.detail.money));
        } else if(envelopeResult.detail.status == 2){
            descriptionText.setText(String.format(getResources().getString(R.string.envelope_description2), envelopeResult.detail.num, TimeFormatter.formatDuration(envelopeResult.detail.end_time, envelopeResult.detail.start_time)));
        }else if(envelopeResult.detail.status == 3){
            descriptionText.setText(String.format(getResources().getString(R.string.envelope_description3),envelopeResult.detail.grabbed_num+"/"+envelopeResult.detail.num));
        }
        // Records are appended, never replaced, so each page extends the list the adapter already
        // holds.
        if (envelopeResult.splits.size() > 0) {
            splits.addAll(envelopeResult.splits);
            envelopeAdapter.setSplits(splits);
            envelopeAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.log("MyLotteryActivity...onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.log("MyLotteryActivity...onPause");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.log("MyLotteryActivity...onStop");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy: the adapter is released, splits is emptied and page returns
        // to 1.
        envelopeAdapter.release();
        splits.clear();
        page = 1;
    }

    @Override
    protected void onMessage(Message msg) {
        super.onMessage(msg);
        switch (msg.what) {
            default:
                return;
        }
    }

    @Override
    protected void onPayFinished() {
        super.onPayFinished();
    }
}
