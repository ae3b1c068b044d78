package com.jalvirex.caipiao.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalvirex.caipiao.R;
import com.jalvirex.caipiao.commons.dialog.AppAlertDialog;
import com.jalvirex.caipiao.commons.dialog.AppDialogBuilder;
import com.jalvirex.caipiao.commons.log.AppLogger;
import com.jalvirex.caipiao.commons.util.CommonUtils;
import com.jalvirex.caipiao.commons.util.GlobalFlags;
import com.jalvirex.caipiao.cookie.CookieStore;
import com.jalvirex.caipiao.module.CustomWebViewClient;
import com.jalvirex.caipiao.module.SharePopup;

@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
public class BasicWebviewActivity extends BasicActivity {

    public CheckBox collectCheckBox;

    public int payMode = 0;
    public int rewardMode = 0;
    public int collectCheckedMode = 0;
    public int collectVisibleMode = 0;
    public int deleteVisibleMode = 0;
    public boolean documentaryVisible = false;
    public ImageView deleteIcon;
    public ImageView shareIcon;
    public String unusedText;
    public boolean orderChanged = false;

    /** The title bar */
    protected View titleBar;

    protected FrameLayout webFrameLayout;

    protected LinearLayout bottomBarLayout;

    /** The custom root view */
    protected View customView = null;

    /** The custom view's call back */
    WebChromeClient.CustomViewCallback customViewCallback = null;

    /** The progress bar */
    protected ProgressBar progressBar;

    /** The web view of the activity */
    protected WebView webView;

    /** The content of the title */
    protected String titleContent = null;

    /** The url which will loading when the activity start */
    protected String loadUrlValue = null;

    /** The share popup */
    protected SharePopup loadingHelper;

    /**
     * The share popup is only shown if true. The default is false
     */
    protected boolean showTitleBar = false;

    protected boolean shareBar = false;

    private String from;
    private String mid;
    private String body;
    private TextView payTextView;
    private TextView documentaryTextView;
    private CustomWebChromeClient webChromeClient;
    private View shareLayout;
    String uid;
    EditText rewardEditText;
    AppAlertDialog dialog = null;
    private Intent broadcastIntent = new Intent("com.jalvirex.caipiao.ROOMBROADCAST");
    final void refreshBottomBar(){
        shareIcon.setVisibility(View.VISIBLE);
        if(deleteVisibleMode==1){
            deleteIcon.setVisibility(View.VISIBLE);
        }
        if(payMode==0&&rewardMode==0){
            payTextView.setVisibility(View.GONE);
        }else {
            payTextView.setVisibility(View.VISIBLE);
        }

        if(payMode==1){
            payTextView.setText("立即支付");
        }
        if(rewardMode==1){
            payTextView.setText("打赏");
        }

        if(documentaryVisible){
            documentaryTextView.setVisibility(View.VISIBLE);

        }else{
            documentaryTextView.setVisibility(View.GONE);

        }
        if(collectVisibleMode==1){
            collectCheckBox.setVisibility(View.VISIBLE);
            if(collectCheckedMode==1){
                collectCheckBox.setChecked(true);
            }else{
                collectCheckBox.setChecked(false);
            }

        }else{
            collectCheckBox.setVisibility(View.GONE);

        }

    }
    private void queryOrder(boolean isshowdialog, String order_id){
        QueryOrderTask queryTask = new QueryOrderTask(this, this, isshowdialog, order_id);
        queryTask.execute();
    }
    private void submitOrder(boolean isshowdialog, String uid,String order_id){
        SubmitOrderTask queryTask = new SubmitOrderTask(this, this, isshowdialog, uid,order_id);
        queryTask.execute();
    }
    private void loadOrderDetail(boolean isshowdialog, String uid, String order_id,int payMode,int rewardMode,int deleteMode,int collectMode,int checkedMode){
        LoadOrderDetailTask queryTask = new LoadOrderDetailTask(this, this, isshowdialog, uid,order_id,payMode,rewardMode,deleteMode,collectMode,checkedMode);
        queryTask.execute();
    }
    final void shareContent(boolean isshowdialog, String uid, String order_id,String title,String content){
        ShareContentTask shareTask = new ShareContentTask(this, this, isshowdialog, uid,order_id,title,content);
        shareTask.execute();
    }
    private void loadCollect(boolean isshowdialog, String order_id){
        LoadCollectTask loadCollectTask = new LoadCollectTask(this, this, isshowdialog, order_id);
        loadCollectTask.execute();
    }
    private void loadFavorite(boolean isshowdialog) {
        LoadFavoriteTask loadFavoriteTask = new LoadFavoriteTask(this, this, isshowdialog);
        loadFavoriteTask.execute();
    }
    private void loadRewardInfo(boolean isshowdialog) {
        LoadRewardInfoTask loadRewardInfoTask = new LoadRewardInfoTask(this, this, isshowdialog, orderId);
        loadRewardInfoTask.execute();
    }
    private void initWebView() {
        System.out.println("BasicWebViewActivity---initWebView...");
        
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportZoom(false);
        webSettings.setDomStorageEnabled(true);
        // Set the webview's plugstate to on
        webSettings.setPluginState(WebSettings.PluginState.ON);

        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        webView.addJavascriptInterface(new JsBridge(this), "js2java_android");
        webView.requestFocus();

        webChromeClient = new CustomWebChromeClient(this);
        webView.setWebChromeClient(webChromeClient);
        webView.setWebViewClient(new CustomWebViewClient(this,mid));
        /** Clear the web view's history and cache if the global flag is set. */
        onFilterCommitted();
    }

    private void showCustomView() {
        if (showTitleBar) {
            if (loadingHelper == null) {
                loadingHelper = new SharePopup(this, uiHandler, getStatusBarHeight());
            }
            loadingHelper.show(this, titleBar);
            loadingHelper.isShowing();
        }
    }

    /**
     * Get the height of status bar.
     * <p/>
     * 
     * @return the height of status bar
     */
    private int getStatusBarHeight() {
        Rect frame = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        return frame.top;
    }

    /**
     * Go to the main page.
     * <p/>
     */
    private void goToMainActivity() {
        Intent intent = new Intent();
        intent.setClass(this, MainActivity.class);
        intent.putExtra("from", "BasicWebviewActivity");
        startActivity(intent);
    }

    /**
     * Finish the activity.
     * <p/>
     */
    final void refreshAndFinish() {
        Intent intent = getIntent();
        intent.putExtra("isrefersh", true);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Set the page loading process value.
     * <p/>
     * 
     * @param newValue
     *        the new loading process value
     */
    protected final void setProgressValue(int newValue) {
        runOnUiThread(new SetProgressRunnable(this, newValue));
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        AppLogger.log("BasicWebviewActivity ... handleCreate");
        titleContent = getIntent().getStringExtra("titlecontent");
        loadUrlValue = getIntent().getStringExtra("loadurl");
        from = getIntent().getStringExtra("from");
        orderId = getIntent().getStringExtra("orderId");
        uid = getIntent().getStringExtra("uid");
        mid = getIntent().getStringExtra("mid");
        body = getIntent().getStringExtra("body");
        if (!TextUtils.isEmpty(titleContent)) {
            setTitleContent(titleContent);
        }
        System.out.println("-------comeFrom--------"+from);
        if(!TextUtils.isEmpty(from)&&from.equals("MyLottery")){
            loadOrderDetail(true,uid, orderId,1,1,1,1,1);
            setTitleRightLayoutVisibility(View.GONE);
            setTitleRightBackground(R.drawable.share);
            setBottomBarVisible(false);

        }else if(!TextUtils.isEmpty(from)&&from.equals("Room")){
            loadOrderDetail(true,uid, orderId,0,1,0,1,0);
            setTitleRightLayoutVisibility(View.GONE);
            setTitleRightBackground(R.drawable.share);
            setBottomBarVisible(false);
            payTextView.setText("打赏");

        }else if(!TextUtils.isEmpty(from)&&from.equals("RoomS")){
            setTitleRightLayoutVisibility(View.GONE);
            setBottomBarVisible(false);
            payTextView.setText("立即晒单");
            payTextView.setVisibility(View.VISIBLE);

        }else if(!TextUtils.isEmpty(from)&&from.equals("Square")){
            setTitleRightLayoutVisibility(View.VISIBLE);
            setTitleRightBackground(R.drawable.reload);
            setBottomBarVisible(true);
        }else{
            setTitleRightLayoutVisibility(View.GONE);
        }
        if(shareBar){
            shareLayout.setVisibility(View.VISIBLE);
            if(!TextUtils.isEmpty(from)&&!from.equals("Square")){
                setTitleRightLayoutVisibility(View.GONE);
            }
        }else{
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        progressBar = (ProgressBar)this.findViewById(R.id.progressbar);
        progressBar.setMax(100);
        webView = (WebView)this.findViewById(R.id.webview);

        initWebView();

        if (!TextUtils.isEmpty(loadUrlValue)) {
            CookieStore.syncCookies(this, loadUrlValue);
            loadUrl(loadUrlValue);
        }
    }

    @Override
    protected void onViewClick(View view) {
        switch (view.getId()) {
        case R.id.webview_bottom_pay_textview:
            if(!TextUtils.isEmpty(from)&&from.equals("Room")){
                System.out.println("---------打赏------");
                View dialogView = LayoutInflater.from(this).inflate(R.layout.alert_dialog,null);
                dialog = new AppDialogBuilder(this).setView(dialogView).create();
                dialog.show();
                rewardEditText = (EditText)dialogView.findViewById(R.id.raward_money);
                Button cancle = (Button)dialogView.findViewById(R.id.raward_cancle);
                Button ok = (Button)dialogView.findViewById(R.id.raward_ok);
                CommonUtils.postDelayedRefresh(uiHandler, rewardEditText);
                cancle.setOnClickListener(new RewardCancelClickListener(this));
                ok.setOnClickListener(new RewardOkClickListener(this));
            }else if(!TextUtils.isEmpty(from)&&from.equals("RoomS")){
                Intent intent = getIntent();
                intent.putExtra("isrefersh", true);
                setResult(RESULT_OK, intent);
                finish();
                MyLotteryActivity.instance.finish();
                broadcastIntent.putExtra("type", "to");
                broadcastIntent.putExtra("body", body);
                sendBroadcast(broadcastIntent);
            }else{
                startAlipay();
            }

            break;
        case R.id.webview_bottom_documentary_textview:
            submitOrder(true, uid, orderId);
            break;

        default:
            break;
        }
    }

    /**
     * Called when the pay button is clicked; subclasses may override.
     * <p/>
     */
    protected void startAlipay() {

    }

    /**
     * Load the url which follow the parameter.
     * <p/>
     * 
     * @param urlString
     *        the value of the URL
     */
    public void loadUrl(String urlString) {
        AppLogger.log(urlString);
        webView.loadUrl(urlString);
    }

    /** Clears the web view's history, cache and form data if the global flag is set. */
    public void onFilterCommitted() {
        if (GlobalFlags.enabled) {
            webView.clearHistory();
            webView.clearCache(true);
            webView.clearFormData();

            GlobalFlags.enabled = false;
        }
    }

    /**
     * Set the visible of bottom bar.
     * <p/>
     * 
     * @param isGone
     *        visible or gone, true is gone
     */
    protected void setBottomBarVisible(boolean isGone) {
        if (isGone) {
            bottomBarLayout.setVisibility(View.GONE);
        } else {
            bottomBarLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View createContentView() {
        bottomVisible = getIntent().getBooleanExtra("showbar", false);
        shareBar = getIntent().getBooleanExtra("sharebar", false);
        View contentView = LayoutInflater.from(this).inflate(R.layout.layr_webview, null, false);

        titleBar = contentView.findViewById(R.id.title_bar);
        bottomBarLayout = (LinearLayout)contentView.findViewById(R.id.webview_bottom_pay);
        webFrameLayout = (FrameLayout)contentView.findViewById(R.id.webview_framelayout);
        payTextView = (TextView)contentView.findViewById(R.id.webview_bottom_pay_textview);
        documentaryTextView = (TextView)contentView.findViewById(R.id.webview_bottom_documentary_textview);
        collectCheckBox = (CheckBox)contentView.findViewById(R.id.collect);
        deleteIcon = (ImageView)contentView.findViewById(R.id.detele);
        shareIcon = (ImageView)contentView.findViewById(R.id.share);
        payTextView.setOnClickListener(this);
        documentaryTextView.setOnClickListener(this);
        shareLayout = contentView.findViewById(R.id.webview_share_layout);
        contentView.findViewById(R.id.play_detail_share_weibo).setOnClickListener(this);
        contentView.findViewById(R.id.play_detail_share_wechat).setOnClickListener(this);
        contentView.findViewById(R.id.play_detail_share_wechatmoments).setOnClickListener(this);
        shareIcon.setOnClickListener(new ShareClickListener(this));
        deleteIcon.setOnClickListener(new DeleteClickListener(this));
        collectCheckBox.setOnCheckedChangeListener(new CollectCheckedListener(this));

        return contentView;

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getSignType();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        AppLogger.log("BasicWebviewActivity... onKeyDown");
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            /** Hide the custom view first if one is shown. */
            if (customView == null) {

            	if (!initTitleBar()) {
                    AppLogger.log("BasicWebviewActivity... onKeyDown  "+orderChanged);
                    if("MyLottery".equals(from)&&orderChanged){
                        AppLogger.log("BasicWebviewActivity... >>>>>>>>>>>>>>>");
                        Intent intent = getIntent();
                        intent.putExtra("isrefersh", true);
                        setResult(RESULT_OK, intent);
                        
                    }
                    finish();
                }

            } else {
                webChromeClient.onHideCustomView();
            }
        }

        return false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        titleContent = getIntent().getStringExtra("titlecontent");
        loadUrlValue = getIntent().getStringExtra("loadurl");
        from = getIntent().getStringExtra("from");
        orderId = getIntent().getStringExtra("orderId");
        uid = getIntent().getStringExtra("uid");
        body = getIntent().getStringExtra("body");
        if (!TextUtils.isEmpty(titleContent)) {
            setTitleContent(titleContent);
        }
        if(!TextUtils.isEmpty(from)&&from.equals("MyLottery")){
            loadOrderDetail(true,uid, orderId,1,1,1,1,1);
            setTitleRightLayoutVisibility(View.GONE);
            setTitleRightBackground(R.drawable.share);
            setBottomBarVisible(false);

        }else if(!TextUtils.isEmpty(from)&&from.equals("Room")){
            loadOrderDetail(true,uid, orderId,0,1,0,1,0);
            setTitleRightLayoutVisibility(View.GONE);
            setTitleRightBackground(R.drawable.share);
            setBottomBarVisible(false);
            payTextView.setText("打赏");

        }else if(!TextUtils.isEmpty(from)&&from.equals("RoomS")){
            setTitleRightLayoutVisibility(View.GONE);
            setBottomBarVisible(false);
            payTextView.setText("立即晒单");
            payTextView.setVisibility(View.VISIBLE);

        }else{
            setTitleRightLayoutVisibility(View.GONE);
        }

        if(shareBar){
            shareLayout.setVisibility(View.VISIBLE);
            setTitleRightLayoutVisibility(View.GONE);
        }else{
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        progressBar = (ProgressBar)this.findViewById(R.id.progressbar);
        progressBar.setMax(100);
        webView = (WebView)this.findViewById(R.id.webview);

        initWebView();

        if (!TextUtils.isEmpty(loadUrlValue)) {
            CookieStore.syncCookies(this, loadUrlValue);
            loadUrl(loadUrlValue);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        webView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle paramBundle) {
         webView.saveState(paramBundle);
    }

    /**
     * Runs the refresh task on the UI thread.
     * <p/>
     */
    protected final void refreshTab() {
        runOnUiThread(new RefreshTabRunnable(this));
    }

    /**
     * Go back the previous web page.
     * <p/>
     * 
     * @return true: there is at least one previous web page to go back. false:
     *         there is no previous web page.
     */
    public boolean initTitleBar() {
        AppLogger.log("BasicWebviewActivity... + goBack");
        boolean cangoback = false;
        if (webView.canGoBack()) {
            webView.goBack();
            cangoback = true;
        }
        return cangoback;
    }

    /**
     * Removes and destroys the web view.
     * <p/>
     */
    public void getSignType() {
        if (webView != null) {

            webFrameLayout.removeView(webView);

            webView.stopLoading();
            webView.destroy();

            webView.removeAllViews();

            webView = null;
        }
    }

}
