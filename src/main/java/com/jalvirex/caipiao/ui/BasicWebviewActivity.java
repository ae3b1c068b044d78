/*
 * Shows a web page whose address, title and order data come from the launching intent, with a
 * bottom bar of order actions that changes with the intent's "from" value. createContentView
 * inflates the layout and wires the listeners. setupViews then reads the extras, starts the
 * order-detail request, sets up the web view, syncs cookies and loads the page. Network results
 * copy the order's allowed actions into the public mode fields and call refreshBottomBar to redraw
 * the bar. The page's script calls back through JsBridge, which moves each call to the UI thread.
 * The nested static helpers hold an explicit activity reference to reach its fields.
 */
package com.jalvirex.caipiao.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalvirex.caipiao.R;
import com.jalvirex.caipiao.commons.dialog.XSHAlertDialog;
import com.jalvirex.caipiao.commons.log.Logger;
import com.jalvirex.caipiao.commons.util.CommonUtils;
import com.jalvirex.caipiao.commons.util.RuntimeFlags;
import com.jalvirex.caipiao.cookie.CookieSyncer;
import com.jalvirex.caipiao.module.CustomWebViewClient;
import com.jalvirex.caipiao.module.SharePopupHelper;
import com.jalvirex.caipiao.operation.OperationDataManager;
import com.jalvirex.caipiao.request.OrderRePayRequest;
import com.jalvirex.caipiao.response.CheckBalanceResponse;
import com.jalvirex.caipiao.response.CollectResponse;
import com.jalvirex.caipiao.response.DeteleOrderResponse;
import com.jalvirex.caipiao.response.OrderDetailButtonsResponse;
import com.jalvirex.caipiao.response.OrderStakeDetailResponse;
import com.jalvirex.caipiao.response.PointResponse;
import com.jalvirex.caipiao.task.CheckBalanceTask;
import com.jalvirex.caipiao.task.CollectDeleteTask;
import com.jalvirex.caipiao.task.CollectTask;
import com.jalvirex.caipiao.task.DeleteOrderTask;
import com.jalvirex.caipiao.task.OrderDetailButtonsTask;
import com.jalvirex.caipiao.task.OrderStakeDetailTask;
import com.jalvirex.caipiao.task.RewardPayTask;

/**
 * JavaScript is enabled and a script interface is added in initWebView; this annotation silences
 * lint's warnings about both.
 */
@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
public class BasicWebviewActivity extends BasicActivity {

    // The user toggling this box starts a collect or uncollect request. refreshBottomBar and the
    // collect tasks also set it from code, and CollectCheckedListener ignores those changes by
    // comparing against collectCheckedMode.
    public CheckBox collectCheckBox;

    // Flags copied from the order-detail response, with 1 meaning allowed. They only take effect
    // when refreshBottomBar reads them.
    public int payMode = 0;
    public int rewardMode = 0;
    // Mirrors the server's collect state (1 means collected). The collect tasks update it only
    // after a successful request.
    public int collectCheckedMode = 0;
    public int collectVisibleMode = 0;
    public int deleteVisibleMode = 0;
    // Shows the follow (documentary) button when true.
    public boolean documentaryVisible = false;
    public ImageView deleteIcon;
    public ImageView shareIcon;
    public String unusedText;
    // Set after a successful delete. On back, when from is "MyLottery", it makes the page return a
    // refresh result.
    public boolean orderChanged = false;

    /** The title bar */
    protected View titleBar;

    // Holds the web view. Full-screen custom views are added here while the web view is hidden.
    protected FrameLayout webFrameLayout;

    // Shown or hidden through setBottomBarVisible.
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
    protected SharePopupHelper loadingHelper;

    /**
     * The share popup is only shown if true. The default is false
     */
    protected boolean showTitleBar = false;

    // Read from the "sharebar" extra in createContentView. It decides whether the share layout
    // shows and whether the screen is locked to portrait.
    protected boolean shareBar = false;

    /** Whether the caller asked for the bottom bar ("showbar") */
    protected boolean bottomVisible = false;

    /** What a share sends: the page title, its description and its address */
    protected String title;
    protected String description;
    protected String shareUrl;

    // Chooses the bottom-bar setup. Handled values are "MyLottery", "Room", "RoomS" and "Square";
    // anything else, including null, only hides the right title button.
    protected String from;
    // Passed to CustomWebViewClient. Only setupViews reads it, so onNewIntent keeps the earlier
    // value.
    private String mid;
    // Sent as the broadcast's "body" extra when the "RoomS" pay button is pressed.
    private String body;
    private TextView payTextView;
    private TextView documentaryTextView;
    // Kept so the back key can close a full-screen custom view through it.
    private CustomWebChromeClient webChromeClient;
    private View shareLayout;
    String uid;
    // Assigned only when the reward dialog is shown. LoadRewardInfoTask reads it in its
    // constructor, so that task needs the dialog to have been opened first.
    EditText rewardEditText;
    XSHAlertDialog dialog = null;
    // A single intent reused for every send, so each send overwrites the extras put on earlier
    // sends.
    private Intent broadcastIntent = new Intent("com.jalvirex.caipiao.ROOMBROADCAST");
    // Touches views, so it must run on the UI thread; script calls reach it through
    // RefreshTabRunnable. It shows the delete icon when allowed but never hides it again.
    final void refreshBottomBar(){
        shareIcon.setVisibility(View.VISIBLE);
        if(deleteVisibleMode==1){
            deleteIcon.setVisibility(View.VISIBLE);
        }
        // The pay button is hidden only when neither paying nor rewarding is allowed.
        if(payMode==0&&rewardMode==0){
            payTextView.setVisibility(View.GONE);
        }else {
            payTextView.setVisibility(View.VISIBLE);
        }

        if(payMode==1){
            payTextView.setText("立即支付");
        }
        // The reward label is checked after the pay label, so it wins when both are 1. For
        // example, payMode 1 and rewardMode 1 show the button with the reward text.
        if(rewardMode==1){
            payTextView.setText("打赏");
        }

        if(documentaryVisible){
            documentaryTextView.setVisibility(View.VISIBLE);

        }else{
            documentaryTextView.setVisibility(View.GONE);

        }
        // Setting the box here also fires CollectCheckedListener. Because the value equals
        // collectCheckedMode, no request follows.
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
    // Starts the balance check for paying this order. The task's result decides whether to re-pay
    // or offer a recharge.
    private void queryOrder(boolean isshowdialog, String order_id){
        QueryOrderTask queryTask = new QueryOrderTask(this, this, isshowdialog, order_id);
        queryTask.execute();
    }
    // Fetches the order's stake detail. On success the task stores it and opens the main screen.
    private void submitOrder(boolean isshowdialog, String uid,String order_id){
        SubmitOrderTask queryTask = new SubmitOrderTask(this, this, isshowdialog, uid,order_id);
        queryTask.execute();
    }
    // The five mode values go to the request. The response then overwrites the activity's own mode
    // fields through LoadOrderDetailTask.
    private void loadOrderDetail(boolean isshowdialog, String uid, String order_id,int payMode,int rewardMode,int deleteMode,int collectMode,int checkedMode){
        LoadOrderDetailTask queryTask = new LoadOrderDetailTask(this, this, isshowdialog, uid,order_id,payMode,rewardMode,deleteMode,collectMode,checkedMode);
        queryTask.execute();
    }
    // Fetches the order's share address, then opens the share popup with this title and text.
    final void shareContent(boolean isshowdialog, String uid, String order_id,String title,String content){
        ShareContentTask shareTask = new ShareContentTask(this, this, isshowdialog, uid,order_id,title,content);
        shareTask.execute();
    }
    // Collects the order. It is started by the user checking the collect box.
    private void loadCollect(boolean isshowdialog, String order_id){
        LoadCollectTask loadCollectTask = new LoadCollectTask(this, this, isshowdialog, order_id);
        loadCollectTask.execute();
    }
    // Uncollects the order held in orderId. It is started by the user unchecking the collect box.
    private void loadFavorite(boolean isshowdialog) {
        LoadFavoriteTask loadFavoriteTask = new LoadFavoriteTask(this, this, isshowdialog);
        loadFavoriteTask.execute();
    }
    // The task reads the amount from rewardEditText when it is built, so this may only run after
    // the reward dialog exists.
    private void loadRewardInfo(boolean isshowdialog) {
        LoadRewardInfoTask loadRewardInfoTask = new LoadRewardInfoTask(this, this, isshowdialog, orderId);
        loadRewardInfoTask.execute();
    }
    // Runs from both setupViews and onNewIntent, re-registering the script interface and both
    // clients on the current web view each time. It must run before the first loadUrl.
    private void initWebView() {
        System.out.println("BasicWebViewActivity---initWebView...");
        
        WebSettings webSettings = webView.getSettings();
        // Needed for the page's script to call JsBridge.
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
        // Page scripts reach JsBridge as window.js2java_android; the name must match what the
        // pages call.
        webView.addJavascriptInterface(new JsBridge(this), "js2java_android");
        webView.requestFocus();

        // Also kept in a field so onKeyDown can close a full-screen view through it.
        webChromeClient = new CustomWebChromeClient(this);
        webView.setWebChromeClient(webChromeClient);
        // Runs last because it clears the web view just configured.
        webView.setWebViewClient(new CustomWebViewClient(this,mid));
        /** Clear the web view's history and cache if the global flag is set. */
        clearWebCacheIfNeeded();
    }

    // Opens the share popup under the title bar, but only once showTitleBar has been set by a
    // response carrying a share address. The popup is built on first use and reused afterwards.
    private void showCustomView() {
        if (showTitleBar) {
            if (loadingHelper == null) {
                loadingHelper = new SharePopupHelper(this, messageHandler, getStatusBarHeight());
            }
            loadingHelper.show(this, titleBar);
            loadingHelper.isPopupShowing();
        }
    }

    /**
     * Get the height of status bar.
     * <p/>
     * 
     * @return the height of status bar
     */
    private int getStatusBarHeight() {
        // The top of the window's visible frame lies just below the status bar, so frame.top gives
        // the bar's height.
        Rect frame = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        return frame.top;
    }

    /**
     * Go to the main page.
     * <p/>
     */
    private void goToMainActivity() {
        // Opened after SubmitOrderTask stores the stake detail. The "from" extra tells the main
        // screen where the call came from.
        Intent intent = new Intent();
        intent.setClass(this, MainFragmentActivity.class);
        intent.putExtra("from", "BasicWebviewActivity");
        startActivity(intent);
    }

    /**
     * Finish the activity.
     * <p/>
     */
    final void refreshAndFinish() {
        // The launching intent is returned as the result, with "isrefersh" set to true. Callers
        // must read that exact key spelling.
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
        // The chrome client reports progress from the web view. runOnUiThread runs the update at
        // once when already on the UI thread and posts it otherwise.
        runOnUiThread(new SetProgressRunnable(this, newValue));
    }

    // Uses payTextView, shareLayout and bottomBarLayout, so createContentView must have run before
    // this.
    @Override
    public void setupViews(Bundle savedInstanceState) {
        Logger.log("BasicWebviewActivity ... handleCreate");
        titleContent = getIntent().getStringExtra("titlecontent");
        loadUrlValue = getIntent().getStringExtra("loadurl");
        from = getIntent().getStringExtra("from");
        orderId = getIntent().getStringExtra("orderId");
        uid = getIntent().getStringExtra("uid");
        mid = getIntent().getStringExtra("mid");
        body = getIntent().getStringExtra("body");
        title = getIntent().getStringExtra("title");
        description = getIntent().getStringExtra("description");
        shareUrl = loadUrlValue;
        if (!TextUtils.isEmpty(titleContent)) {
            setTitleText(titleContent);
        }
        System.out.println("-------comeFrom--------"+from);
        // MyLottery asks for all five actions (1,1,1,1,1); Room asks only for reward and collect
        // (0,1,0,1,0). In both cases the answer redraws the bar. setBottomBarVisible(false) shows
        // the bar, because its parameter means "gone".
        if(!TextUtils.isEmpty(from)&&from.equals("MyLottery")){
            loadOrderDetail(true,uid, orderId,1,1,1,1,1);
            setRightVisibility(View.GONE);
            setRightBackgroundRes(R.drawable.share);
            setBottomBarVisible(false);

        }else if(!TextUtils.isEmpty(from)&&from.equals("Room")){
            loadOrderDetail(true,uid, orderId,0,1,0,1,0);
            setRightVisibility(View.GONE);
            setRightBackgroundRes(R.drawable.share);
            setBottomBarVisible(false);
            // This label stays only until refreshBottomBar runs. It is replaced there if the
            // response allows paying but not rewarding.
            payTextView.setText("打赏");

        }else if(!TextUtils.isEmpty(from)&&from.equals("RoomS")){
            setRightVisibility(View.GONE);
            setBottomBarVisible(false);
            payTextView.setText("立即晒单");
            payTextView.setVisibility(View.VISIBLE);

        }else if(!TextUtils.isEmpty(from)&&from.equals("Square")){
            setRightVisibility(View.VISIBLE);
            setRightBackgroundRes(R.drawable.reload);
            // true hides the bottom bar, so Square pages show only the reload button in the title
            // bar.
            setBottomBarVisible(true);
        }else{
            setRightVisibility(View.GONE);
        }
        // With the share bar, the right button is hidden unless from is "Square". A null or empty
        // from already hid it above.
        if(shareBar){
            shareLayout.setVisibility(View.VISIBLE);
            if(!TextUtils.isEmpty(from)&&!from.equals("Square")){
                setRightVisibility(View.GONE);
            }
        }else{
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // The web view reports progress in the range 0–100, so a max of 100 maps it one to one.
        progressBar = (ProgressBar)this.findViewById(R.id.progressbar);
        progressBar.setMax(100);
        webView = (WebView)this.findViewById(R.id.webview);

        initWebView();

        // Cookies are copied for this address before loading, so the first request already carries
        // them.
        if (!TextUtils.isEmpty(loadUrlValue)) {
            CookieSyncer.syncCookies(this, loadUrlValue);
            loadUrl(loadUrlValue);
        }
    }

    @Override
    protected void onButtonClick(View view) {
        // The pay button does one of three things depending on from, and the follow button fetches
        // the stake detail.
        switch (view.getId()) {
        case R.id.webview_bottom_pay_textview:
            if(!TextUtils.isEmpty(from)&&from.equals("Room")){
                System.out.println("---------打赏------");
                View dialogView = LayoutInflater.from(this).inflate(R.layout.alert_dialog,null);
                dialog = new XSHAlertDialog.Builder(this).setView(dialogView).create();
                dialog.show();
                rewardEditText = (EditText)dialogView.findViewById(R.id.raward_money);
                Button cancle = (Button)dialogView.findViewById(R.id.raward_cancle);
                Button ok = (Button)dialogView.findViewById(R.id.raward_ok);
                // messageHandler is passed along with the field, so the keyboard can be opened
                // through the handler.
                CommonUtils.showKeyboard(messageHandler, rewardEditText);
                cancle.setOnClickListener(new RewardCancelClickListener(this));
                ok.setOnClickListener(new RewardOkClickListener(this));
            }else if(!TextUtils.isEmpty(from)&&from.equals("RoomS")){
                // Like refreshAndFinish: the launching intent is returned with a refresh flag
                // before the page closes.
                Intent intent = getIntent();
                intent.putExtra("isrefersh", true);
                setResult(RESULT_OK, intent);
                finish();
                // Also closes the list screen through its static instance, so control goes back
                // past it.
                MyLotteryActivity.instance.finish();
                // finish() only schedules closing, so the lines after it still run and the
                // broadcast is sent.
                broadcastIntent.putExtra("type", "to");
                broadcastIntent.putExtra("body", body);
                sendBroadcast(broadcastIntent);
            }else{
                // Any other from, including null, uses the pay hook, which does nothing here.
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
        // Only logs and forwards. Cookie syncing is the caller's job, as in setupViews.
        Logger.log(urlString);
        webView.loadUrl(urlString);
    }

    /** Clears the web view's history, cache and form data if the global flag is set. */
    public void clearWebCacheIfNeeded() {
        // A one-shot switch: the flag is reset after clearing, so only the next web view set up
        // after the flag is raised gets cleared. clearCache(true) also deletes disk files.
        if (RuntimeFlags.enabled) {
            webView.clearHistory();
            webView.clearCache(true);
            webView.clearFormData();

            RuntimeFlags.enabled = false;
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
        // The parameter means "gone": true hides the bar and false shows it.
        if (isGone) {
            bottomBarLayout.setVisibility(View.GONE);
        } else {
            bottomBarLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View createContentView() {
        // Both extras are read here, before setupViews, which uses shareBar.
        bottomVisible = getIntent().getBooleanExtra("showbar", false);
        shareBar = getIntent().getBooleanExtra("sharebar", false);
        // Inflated without a parent; the base class decides where the returned view goes.
        View contentView = LayoutInflater.from(this).inflate(R.layout.layr_webview, null, false);

        titleBar = contentView.findViewById(R.id.title_bar);
        bottomBarLayout = (LinearLayout)contentView.findViewById(R.id.webview_bottom_pay);
        webFrameLayout = (FrameLayout)contentView.findViewById(R.id.webview_framelayout);
        payTextView = (TextView)contentView.findViewById(R.id.webview_bottom_pay_textview);
        documentaryTextView = (TextView)contentView.findViewById(R.id.webview_bottom_documentary_textview);
        collectCheckBox = (CheckBox)contentView.findViewById(R.id.collect);
        deleteIcon = (ImageView)contentView.findViewById(R.id.detele);
        shareIcon = (ImageView)contentView.findViewById(R.id.share);
        // Pay, follow and the three share targets all report to this activity, which routes clicks
        // to onButtonClick by view id.
        payTextView.setOnClickListener(this);
        documentaryTextView.setOnClickListener(this);
        shareLayout = contentView.findViewById(R.id.webview_share_layout);
        contentView.findViewById(R.id.play_detail_share_weibo).setOnClickListener(this);
        contentView.findViewById(R.id.play_detail_share_wechat).setOnClickListener(this);
        contentView.findViewById(R.id.play_detail_share_wechatmoments).setOnClickListener(this);
        // Share, delete and collect use their own listeners instead of onButtonClick.
        shareIcon.setOnClickListener(new ShareClickListener(this));
        deleteIcon.setOnClickListener(new DeleteClickListener(this));
        collectCheckBox.setOnCheckedChangeListener(new CollectCheckedListener(this));

        return contentView;

    }

    @Override
    protected void onDestroy() {
        // Tears the web view down after the base class is destroyed. Afterwards webView is null.
        super.onDestroy();
        destroyWebView();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Logger.log("BasicWebviewActivity... onKeyDown");
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            /** Hide the custom view first if one is shown. */
            if (customView == null) {

            	if (!goBack()) {
                    Logger.log("BasicWebviewActivity... onKeyDown  "+orderChanged);
                    // Comparing with the literal first tolerates a null from. The refresh result
                    // is set only for MyLottery pages whose order was deleted.
                    if("MyLottery".equals(from)&&orderChanged){
                        Logger.log("BasicWebviewActivity... >>>>>>>>>>>>>>>");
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

        titleContent = intent.getStringExtra("titlecontent");
        loadUrlValue = intent.getStringExtra("loadurl");
        from = intent.getStringExtra("from");
        orderId = intent.getStringExtra("orderId");
        uid = intent.getStringExtra("uid");
        body = intent.getStringExtra("body");
        title = intent.getStringExtra("title");
        description = intent.getStringExtra("description");
        shareUrl = loadUrlValue;
        if (!TextUtils.isEmpty(titleContent)) {
            setTitleText(titleContent);
        }
        if(!TextUtils.isEmpty(from)&&from.equals("MyLottery")){
            loadOrderDetail(true,uid, orderId,1,1,1,1,1);
            setRightVisibility(View.GONE);
            setRightBackgroundRes(R.drawable.share);
            setBottomBarVisible(false);

        }else if(!TextUtils.isEmpty(from)&&from.equals("Room")){
            loadOrderDetail(true,uid, orderId,0,1,0,1,0);
            setRightVisibility(View.GONE);
            setRightBackgroundRes(R.drawable.share);
            setBottomBarVisible(false);
            payTextView.setText("打赏");

        }else if(!TextUtils.isEmpty(from)&&from.equals("RoomS")){
            setRightVisibility(View.GONE);
            setBottomBarVisible(false);
            payTextView.setText("立即晒单");
            payTextView.setVisibility(View.VISIBLE);

        }else{
            setRightVisibility(View.GONE);
        }

        if(shareBar){
            shareLayout.setVisibility(View.VISIBLE);
            setRightVisibility(View.GONE);
        }else{
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // The same layout is searched again, so this finds the web view already in use.
        // initWebView then re-applies its settings.
        progressBar = (ProgressBar)this.findViewById(R.id.progressbar);
        progressBar.setMax(100);
        webView = (WebView)this.findViewById(R.id.webview);

        initWebView();

        if (!TextUtils.isEmpty(loadUrlValue)) {
            CookieSyncer.syncCookies(this, loadUrlValue);
            loadUrl(loadUrlValue);
        }
    }

    @Override
    protected void onPause() {
        // Forwards the activity's pause and resume to the web view, so its work stops and restarts
        // with the page.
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
         // The web view's history and state are written into the bundle being saved.
         webView.saveState(paramBundle);
    }

    /**
     * Runs the refresh task on the UI thread.
     * <p/>
     */
    protected final void refreshTab() {
        // Script calls arrive off the UI thread, so the bar redraw is moved onto it.
        runOnUiThread(new RefreshTabRunnable(this));
    }

    /**
     * Go back the previous web page.
     * <p/>
     * 
     * @return true: there is at least one previous web page to go back. false:
     *         there is no previous web page.
     */
    public boolean goBack() {
        Logger.log("BasicWebviewActivity... + goBack");
        boolean cangoback = false;
        // Steps back only when the web view has history. The returned flag tells onKeyDown whether
        // the back key was used.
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
    public void destroyWebView() {
        // The view is detached from its parent and stopped before destroy(). Nulling it makes a
        // second call do nothing.
        if (webView != null) {

            webFrameLayout.removeView(webView);

            webView.stopLoading();
            webView.removeAllViews();

            webView.destroy();

            webView = null;
        }
    }


    /**
     * Pays an order from the balance: checks the balance first, then pays again (code 0) or
     * offers a recharge for what is missing (code 601).
     */
    static class QueryOrderTask extends CheckBalanceTask {
        /**
         * The order id passed in is wrapped in a request and kept, so onSuccess can pass it on.
         */
        private final BasicWebviewActivity activity;
        private final OrderRePayRequest request = new OrderRePayRequest();

        QueryOrderTask(BasicWebviewActivity activity, Context context, boolean showDialog, String orderId) {
            super(context);
            this.activity = activity;
            request.order_id = orderId;
        }

        @Override
        protected CheckBalanceResponse doRequest(OrderRePayRequest... params) throws Throwable {
            return super.doRequest(request);
        }

        @Override
        protected void onSuccess(CheckBalanceResponse response) {
            if (response == null) {
                return;
            }
            // 0 means the balance covers the order and it is paid again. 601 with data means the
            // balance is short, and recharge_amount is parsed as a float for the recharge dialog.
            // Any other code shows the server's message.
            if (response.code == 0) {
                activity.rePayOrder(request.order_id);
            } else if (response.code == 601 && response.data != null) {
                activity.showRechargeDialog(response.message, Float.parseFloat(response.data.recharge_amount),
                        request.order_id);
            } else {
                activity.showPrompt(response.message);
            }
        }
    }

    /**
     * Follows an order (documentary): its stake detail is kept and the buy tab restores the bet
     * from it.
     */
    static class SubmitOrderTask extends OrderStakeDetailTask {
        private final BasicWebviewActivity activity;

        /**
         * uid and order id identify the order whose bets are copied.
         */
        SubmitOrderTask(BasicWebviewActivity activity, Context context, boolean showDialog, String uid, String orderId) {
            super(context, showDialog, uid, orderId);
            this.activity = activity;
        }

        @Override
        protected void onSuccess(OrderStakeDetailResponse response) {
            if (response == null) {
                return;
            }
            // Only the first stake detail is stored. A success code with an empty list is treated
            // as a failure and shows the message.
            if (response.code == 0 && response.data != null && !response.data.isEmpty()) {
                OperationDataManager.getInstance().setOrderStakeDetail(response.data.get(0));
                activity.goToMainActivity();
            } else {
                activity.showPrompt(response.message);
            }
        }
    }

    /** Asks which bottom-bar buttons the order allows, with its collect state and share address. */
    static class LoadOrderDetailTask extends OrderDetailButtonsTask {
        private final BasicWebviewActivity activity;

        LoadOrderDetailTask(BasicWebviewActivity activity, Context context, boolean showDialog, String uid, String orderId,
                int payMode, int rewardMode, int deleteMode, int collectMode, int checkedMode) {
            super(context, showDialog, uid, orderId, payMode, rewardMode, deleteMode, collectMode, checkedMode);
            this.activity = activity;
        }

        /**
         * Any failed or empty response returns early, leaving the mode fields and bar as they
         * were.
         */
        @Override
        protected void onSuccess(OrderDetailButtonsResponse response) {
            if (response == null || response.code != 0 || response.data == null || response.data.isEmpty()) {
                return;
            }
            OrderDetailButtonsResponse.OrderDetailButtons buttons = response.data.get(0);
            activity.payMode = buttons.allow_pay;
            activity.rewardMode = buttons.allow_reward;
            activity.deleteVisibleMode = buttons.allow_delete;
            activity.documentaryVisible = buttons.allow_follow;
            activity.collectVisibleMode = buttons.allow_collect;
            activity.collectCheckedMode = buttons.collect_status;
            // A share address turns on the share popup and replaces the page address as what gets
            // shared.
            if (!TextUtils.isEmpty(buttons.share_url)) {
                activity.shareUrl = buttons.share_url;
                activity.showTitleBar = true;
            }
            activity.refreshBottomBar();
        }
    }

    /** Shares the order with the given title and text: fetches its share address, then opens the share popup. */
    static class ShareContentTask extends OrderDetailButtonsTask {
        private final BasicWebviewActivity activity;
        private final String title;
        private final String content;

        ShareContentTask(BasicWebviewActivity activity, Context context, boolean showDialog, String uid, String orderId,
                String title, String content) {
            // Zero for every mode, since only the share address in the answer is used.
            super(context, showDialog, uid, orderId, 0, 0, 0, 0, 0);
            this.activity = activity;
            this.title = title;
            this.content = content;
        }

        @Override
        protected void onSuccess(OrderDetailButtonsResponse response) {
            // No share address means the popup never opens and the shared title and text stay
            // unchanged.
            if (response == null || response.code != 0 || response.data == null || response.data.isEmpty()
                    || TextUtils.isEmpty(response.data.get(0).share_url)) {
                return;
            }
            activity.shareUrl = response.data.get(0).share_url;
            activity.title = title;
            activity.description = content;
            activity.showTitleBar = true;
            // showTitleBar is set just before, so showCustomView opens the popup.
            activity.showCustomView();
        }
    }

    /** Adds the order to the user's collection. */
    static class LoadCollectTask extends CollectTask {
        private final BasicWebviewActivity activity;

        LoadCollectTask(BasicWebviewActivity activity, Context context, boolean showDialog, String orderId) {
            super(context, showDialog, orderId);
            this.activity = activity;
        }

        @Override
        protected void onSuccess(CollectResponse response) {
            if (response == null) {
                return;
            }
            // Marks the order as collected only after the server agrees. On failure the box is
            // unchecked; since collectCheckedMode is still 0, the listener sees no change and
            // sends nothing.
            if (response.code == 0) {
                activity.collectCheckedMode = 1;
            } else {
                activity.collectCheckBox.setChecked(false);
                activity.showPrompt(response.message);
            }
        }
    }

    /** Removes the order from the user's collection. */
    static class LoadFavoriteTask extends CollectDeleteTask {
        private final BasicWebviewActivity activity;

        LoadFavoriteTask(BasicWebviewActivity activity, Context context, boolean showDialog) {
            // The order id is read from the activity when the task is built.
            super(context, showDialog, activity.orderId);
            this.activity = activity;
        }

        @Override
        protected void onSuccess(CollectResponse response) {
            if (response == null) {
                return;
            }
            // On failure the box is checked again; collectCheckedMode is still 1, so the listener
            // ignores it and no loop starts.
            if (response.code == 0) {
                activity.collectCheckedMode = 0;
            } else {
                activity.collectCheckBox.setChecked(true);
                activity.showPrompt(response.message);
            }
        }
    }

    /** Rewards the order's owner with the amount typed in the reward dialog (reward type "2": an order). */
    static class LoadRewardInfoTask extends RewardPayTask {
        private final BasicWebviewActivity activity;

        LoadRewardInfoTask(BasicWebviewActivity activity, Context context, boolean showDialog, String orderId) {
            // The amount is the trimmed text of the reward field when the task is built.
            // RewardOkClickListener has already checked that it is not empty.
            super(context, showDialog, activity.uid, activity.rewardEditText.getText().toString().trim(), orderId, "2");
            this.activity = activity;
        }

        @Override
        protected void onSuccess(PointResponse response) {
            // Success and failure both show the server's message.
            if (response != null) {
                activity.showPrompt(response.message);
            }
        }
    }

    /** Calls from the page's script (window.js2java_android); they come on a background thread. */
    static class JsBridge {
        private final BasicWebviewActivity activity;

        JsBridge(BasicWebviewActivity activity) {
            this.activity = activity;
        }

        /** Pays the order from the balance. */
        @JavascriptInterface
        public void payOrder(final String orderId) {
            // Tasks start and touch views, so the call is moved to the UI thread first.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.queryOrder(true, orderId);
                }
            });
        }

        /** Shares the shown order with this title and text. */
        @JavascriptInterface
        public void shareOrder(final String title, final String content) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // uid and orderId are read when the posted runnable runs, not when the script
                    // calls.
                    activity.shareContent(true, activity.uid, activity.orderId, title, content);
                }
            });
        }

        /** Redraws the bottom bar. */
        @JavascriptInterface
        public void refresh() {
            // refreshTab posts the redraw itself, so no extra thread hop is needed here.
            activity.refreshTab();
        }
    }

    /** Shows the page's load progress and full-screen video views over the page. */
    static class CustomWebChromeClient extends WebChromeClient {
        private final BasicWebviewActivity activity;

        CustomWebChromeClient(BasicWebviewActivity activity) {
            this.activity = activity;
        }

        /**
         * newProgress runs from 0 to 100 and goes to the progress bar through setProgressValue.
         */
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            activity.setProgressValue(newProgress);
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // Only one custom view at a time: a second request is turned down at once through its
            // own callback.
            if (activity.customView != null) {
                callback.onCustomViewHidden();
                return;
            }
            activity.customView = view;
            activity.customViewCallback = callback;
            // The custom view goes into the same frame and the web view is hidden, so the custom
            // view fills the area.
            activity.webFrameLayout.addView(view);
            activity.webView.setVisibility(View.GONE);
        }

        @Override
        public void onHideCustomView() {
            // Returns early when nothing is shown, so onKeyDown and the web view can both call
            // this.
            if (activity.customView == null) {
                return;
            }
            activity.webFrameLayout.removeView(activity.customView);
            activity.customView = null;
            activity.webView.setVisibility(View.VISIBLE);
            // The web view is told last, after the layout has been restored and before the
            // callback is dropped.
            activity.customViewCallback.onCustomViewHidden();
            activity.customViewCallback = null;
        }
    }

    /** Sets the progress bar; it hides once the page is loaded. */
    static class SetProgressRunnable implements Runnable {
        private final BasicWebviewActivity activity;
        private final int value;

        SetProgressRunnable(BasicWebviewActivity activity, int value) {
            this.activity = activity;
            this.value = value;
        }

        @Override
        public void run() {
            // Does nothing if progress arrives before the progress bar has been looked up.
            if (activity.progressBar == null) {
                return;
            }
            activity.progressBar.setProgress(value);
            // For example, 40 shows the bar at 40 and 100 hides it.
            activity.progressBar.setVisibility(value >= 100 ? View.GONE : View.VISIBLE);
        }
    }

    // Lets refreshTab redraw the bottom bar from a non-UI thread.
    static class RefreshTabRunnable implements Runnable {
        private final BasicWebviewActivity activity;

        RefreshTabRunnable(BasicWebviewActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            activity.refreshBottomBar();
        }
    }

    // The share icon opens the popup only after a response has set showTitleBar.
    static class ShareClickListener implements View.OnClickListener {
        private final BasicWebviewActivity activity;

        ShareClickListener(BasicWebviewActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.showCustomView();
        }
    }

    /** Deletes the order after a confirmation, then closes the page asking the list to refresh. */
    static class DeleteClickListener implements View.OnClickListener {
        private final BasicWebviewActivity activity;

        DeleteClickListener(BasicWebviewActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // The order is deleted only after the user confirms; cancel just closes the dialog.
            new XSHAlertDialog.Builder(activity).setTitle2(R.string.prompt).setMessage("确定删除该订单吗？")
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // A one-off task subclass, so its result can act on this page.
                            new DeleteOrderTask(activity, true, activity.orderId) {
                                @Override
                                protected void onSuccess(DeteleOrderResponse response) {
                                    if (response == null) {
                                        return;
                                    }
                                    if (response.code == 0) {
                                        // Marked as changed before closing; refreshAndFinish then
                                        // returns the refresh result itself.
                                        activity.orderChanged = true;
                                        activity.refreshAndFinish();
                                    } else {
                                        activity.showPrompt(response.message);
                                    }
                                }
                            }.execute();
                        }
                    }).setNegativeButton(R.string.cancel, null).show();
        }
    }

    /** Collects or uncollects the order when the user changes the box (not when the bar sets it). */
    static class CollectCheckedListener implements CompoundButton.OnCheckedChangeListener {
        private final BasicWebviewActivity activity;

        CollectCheckedListener(BasicWebviewActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The box matching collectCheckedMode means the change came from code, so nothing is
            // sent. For example, with mode 0 a change to checked sends a collect, and a change to
            // unchecked is ignored.
            if (isChecked == (activity.collectCheckedMode == 1)) {
                return;
            }
            if (isChecked) {
                activity.loadCollect(true, activity.orderId);
            } else {
                activity.loadFavorite(true);
            }
        }
    }

    // Closes the reward dialog without sending anything.
    static class RewardCancelClickListener implements View.OnClickListener {
        private final BasicWebviewActivity activity;

        RewardCancelClickListener(BasicWebviewActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // The keyboard is hidden before the dialog that owns the field is dismissed.
            CommonUtils.hideKeyboard(activity, activity.rewardEditText);
            activity.dialog.dismiss();
        }
    }

    /** Sends the reward typed in the dialog. */
    static class RewardOkClickListener implements View.OnClickListener {
        private final BasicWebviewActivity activity;

        RewardOkClickListener(BasicWebviewActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // An empty or blank amount only shows a toast and keeps the dialog open.
            if (TextUtils.isEmpty(activity.rewardEditText.getText().toString().trim())) {
                activity.showToastText("请输入打赏金额");
                return;
            }
            CommonUtils.hideKeyboard(activity, activity.rewardEditText);
            activity.dialog.dismiss();
            // The task reads the field after the dismiss; the field object is still held in
            // rewardEditText, so its text is still there.
            activity.loadRewardInfo(true);
        }
    }

}
