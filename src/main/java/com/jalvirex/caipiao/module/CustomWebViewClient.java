/*
 * Routes links clicked in a WebView, opens native screens for marked addresses, and shows a retry
 * dialog when a load fails. shouldOverrideUrlLoading handles every navigation itself. Video links
 * go to an external player and match links go to detail activities. Addresses with a query string
 * have the zctopenaction=openinnew and zctwebstyle=newsdetail markers removed. The rest of the
 * address is then either loaded in place with cookies synced or opened in a new screen, depending
 * on how many markers were found. onReceivedError blanks the page and posts the dialog to the
 * owning activity.
 */
package com.jalvirex.caipiao.module;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalvirex.caipiao.R;
import com.jalvirex.caipiao.cookie.CookieSyncer;
import com.jalvirex.caipiao.commons.log.Logger;
import com.jalvirex.caipiao.commons.dialog.XSHAlertDialog;
import com.jalvirex.caipiao.ui.AbstractActivity;
import com.jalvirex.caipiao.ui.MatchBasketballDetailFragmentActivity;
import com.jalvirex.caipiao.ui.MatchDetailFragmentActivity;
import com.jalvirex.caipiao.wxapi.WXEntryActivity;

/**
 * <p/>
 * 定制WebViewClient，处理通用行为。
 */
public class CustomWebViewClient extends WebViewClient {

    private AbstractActivity activity;

    private String url;

    /**
     * Optional; onPageFinished checks it for null before notifying it.
     */
    private PageFinishedListener pageFinishedListener;

    public CustomWebViewClient(AbstractActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }


    public CustomWebViewClient(AbstractActivity activity) {
        this.activity = activity;
    }

    // 页面加载完成时调用
    @Override
    public void onPageFinished(WebView view, String url) {
        if (pageFinishedListener != null) pageFinishedListener.onFinished();
    }


    // 判断打开窗口
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        System.out.println("--------------------------------- ******** = " + url);

        // The method returns true at the end for every address, so the WebView never navigates on
        // its own, and addresses that don't start with http: or https: load nothing.
        if (url.startsWith("http:") || url.startsWith("https:")) {
            if (url.indexOf("###") != -1) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(url.substring(0, url.indexOf("###"))), "video/mp4");
                activity.startActivity(intent);
            } else if(url.contains("zctopenaction=basketball_detail")){
                Intent intent = new Intent();
                // Everything from after "eventid=" to the end of the address becomes the id; 8 is
                // the length of that key, so "...&eventid=123" yields "123".
                String eventId =url.substring(url.indexOf("eventid=")+8);
                intent.setClass(activity, MatchBasketballDetailFragmentActivity.class);
                intent.putExtra("event_id",eventId);
                activity.startActivity(intent);
            }
            else if (url.contains("?")) {//判断是否带参数

                StringBuilder finalBuffer = new StringBuilder();

                String headUrl = url.split("\\?")[0];

                int type = 0;//匹配到的特殊参数个数，0表示没有

                if (url.split("\\?", -1)[1].contains("&")) {//多个参数

                    String[] params = url.split("\\?", -1)[1].split("\\&");

                    for (int i = 0; i < params.length; i++) {

                        if ("zctopenaction=openinnew".equals(params[i])) {//在新窗口打开
                            type++;
                        } else if ("zctwebstyle=newsdetail".equals(params[i])) {//新闻详情样式
                            type++;
                        } else {
                            finalBuffer.append(params[i] + "&");

                        }

                    }

                } else if ("zctopenaction=openinnew".equals(url.split("\\?", -1)[1])) {
                    type = 1;
                } else if ("zctwebstyle=newsdetail".equals(url.split("\\?", -1)[1])) {
                    type = 1;
                } else {
                    finalBuffer.append(url.split("\\?", -1)[1]);
                }

                String mUrl = "";
                // Drops the trailing separator left by the multi-parameter loop; a single kept
                // parameter has none.
                if (finalBuffer.toString().endsWith("&")) {
                    mUrl = headUrl + "?" + finalBuffer.substring(0, finalBuffer.toString().length() - 1).toString();
                } else {
                    mUrl = headUrl + "?" + finalBuffer.toString();
                }
                Intent mIntent = new Intent();
                if (type == 0) {
                    // Cookies are synced for the rewritten address before the WebView requests it.
                    CookieSyncer.syncCookies(activity, mUrl);
                    view.loadUrl(mUrl);
                } else {
                    // With one marker, only addresses containing /mobile/match open a native
                    // screen; any other address with one marker is consumed without loading.
                    if (type == 1) {
                        if (mUrl.contains("/mobile/match")) {
                            String eventId =mUrl.substring(mUrl.indexOf("eventid=")+8);
                            mIntent.setClass(activity, MatchDetailFragmentActivity.class);
                            mIntent.putExtra("event_id",eventId);
                            activity.startActivity(mIntent);
                        }
                    } else if (type == 2) {
                        // Two markers open the address in WXEntryActivity with a title and a share
                        // bar; a count above two matches no branch.
                        mIntent.setClass(activity, WXEntryActivity.class);
                        mIntent.putExtra("loadurl", mUrl);
                        mIntent.putExtra("titlecontent", "详情");
                        mIntent.putExtra("sharebar", true);
                        activity.startActivity(mIntent);
                    }

                    System.out.println("--------------------------------- ******** = " + mUrl);
                }

            } else {
                view.loadUrl(url);
            }
        }
        return true;
    }


    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        Logger.log("-->errorCode=%d,description=%s,failingUrl=%s", errorCode, description, failingUrl);
        // Loading empty HTML replaces the WebView's built-in error page before the dialog appears.
        view.loadData("", "text/html", "UTF-8");
        showNetworkErrorDialog(view, failingUrl);

    }

    /**
     * Posted to the UI thread. The dialog is built anew for each failure so retry loads that failure's address.
     */
    private void showNetworkErrorDialog(final WebView webView, final String failingUrl) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Any prompt or earlier error dialog on the activity is closed first, so only one
                // dialog is on screen.
                if (activity.promptDialog != null && activity.promptDialog.isShowing()) {
                    activity.promptDialog.dismiss();
                }
                if (activity.errorDialog != null && activity.errorDialog.isShowing()) {
                    activity.errorDialog.dismiss();
                }
                    activity.errorDialog = new XSHAlertDialog.Builder(activity)
                            .setTitle2(R.string.prompt).setMessage(R.string.request_net_err)
                            .setCancelable(false).setPositiveButton(R.string.retry,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            webView.loadUrl(failingUrl);
                                        }
                                    })
                            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            }).create();
                activity.errorDialog.show();
            }
        });


    }

    public interface PageFinishedListener {
        public void onFinished();
    }

}
