/*
 * Shows a web page full screen with only a back control and a reload control. The address comes
 * from the loadurl extra: cookies are synced for it, then it loads in a WebView with JavaScript,
 * DOM storage and automatically opened windows enabled. Navigation goes through
 * CustomWebViewClient, and ConsoleChromeClient copies JavaScript console output to Logger. The
 * WebView follows the activity's pause and resume and is torn down in onDestroy; setupViews needs
 * the WebView that createContentView found.
 */
package com.jalvirex.caipiao.ui;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.jalvirex.caipiao.R;
import com.jalvirex.caipiao.commons.log.Logger;
import com.jalvirex.caipiao.module.CustomWebViewClient;
import com.jalvirex.caipiao.cookie.CookieSyncer;

public class DetailNoTitleWebViewActivity extends AbstractActivity {

	private WebView webView;
	private FrameLayout container;
	private ConsoleChromeClient chromeClient;
	private String url ;

	@Override
	public void setupViews(Bundle savedInstanceState) {
		url=getIntent().getStringExtra("loadurl");
		configureWebView();
		// An empty or absent extra leaves the WebView blank. Syncing runs before loadUrl so that
		// whatever it sets up for this address is in place for the first request.
		if(!TextUtils.isEmpty(url)){
			CookieSyncer.syncCookies(this, url);
			loadUrl(url);
		}
	}

	@Override
	public View createContentView() {
		System.out.println("initContentView----------------");
		LayoutInflater inflater = LayoutInflater.from(this);
		View contentView = inflater.inflate(R.layout.detail_webview, null);
		container=(FrameLayout)contentView.findViewById(R.id.detail_framelayout);
		contentView.findViewById(R.id.detail_webview_left).setOnClickListener(this);
		contentView.findViewById(R.id.detail_webview_right).setOnClickListener(this);
		webView=(WebView)contentView.findViewById(R.id.detail_webview);
		return contentView;
	}

	@Override
	protected void onButtonClick(View v) {
		switch(v.getId()){
		case R.id.detail_webview_left:
			finish();
			break;
		case R.id.detail_webview_right:
			webView.reload();
			break;
		}
	}
	
	@SuppressLint({ "NewApi", "JavascriptInterface" })
	private void configureWebView(){
		final WebSettings wSettings = webView.getSettings();
		wSettings.setJavaScriptEnabled(true);
		//使用多个窗口的支持 
		wSettings.setJavaScriptCanOpenWindowsAutomatically(true); 
		wSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		wSettings.setBuiltInZoomControls(false);
		wSettings.setSupportZoom(false);
		wSettings.setDomStorageEnabled(true);
		wSettings.setPluginState(WebSettings.PluginState.ON);
		wSettings.setPluginState(WebSettings.PluginState.ON);
		// Overview mode zooms pages out to fit the screen width; user zoom is turned off above.
		wSettings.setLoadWithOverviewMode(true);
		wSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY); 
		webView.requestFocus(); 
		
		//定制一个WebChromeClient，主要是用来捕获错误日志
		chromeClient=new ConsoleChromeClient();
		webView.setWebChromeClient(chromeClient);
		webView.setWebViewClient(new CustomWebViewClient(this));
	}
	
	/**
	 * Forwards JavaScript console output to Logger; progress updates only reach the superclass.
	 */
	public class ConsoleChromeClient extends WebChromeClient{
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			if(webView.getVisibility()!= View.VISIBLE){
				
			}
		}
		
		@Override
		public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
			String message=consoleMessage.message();
			int lineNumber=consoleMessage.lineNumber();
			String sourceID=consoleMessage.sourceId();
			// Logs level, source, line and message. Returning the superclass result keeps the
			// platform's default handling of the message.
			Logger.log("[%s] sourceID: %s lineNumber: %d message: %s",consoleMessage.messageLevel(), sourceID, lineNumber,message);
			return super.onConsoleMessage(consoleMessage);
		}

		@Override
		public void onConsoleMessage(String message, int lineNumber,
				String sourceID) {
			Logger.log("sourceID: %s lineNumber: %d message: %s", sourceID, lineNumber, message);
			super.onConsoleMessage(message, lineNumber, sourceID);
		}
 	}
	
	@Override
	protected void onDestroy() {
		System.out.println("onDestroy----------------");
		super.onDestroy();
		releaseWebView();
	}
	
	public void releaseWebView(){
		if(webView!=null){
			// The WebView is removed from its parent before destroy, as WebView requires. Nulling
			// the field makes a second call do nothing.
			container.removeView(webView);
			webView.stopLoading();
			webView.removeAllViews();
			webView.destroy();
			webView=null;
		}
	}
	
	public void loadUrl(String url){
		Logger.log(url);
		webView.loadUrl(url);
	}

	@Override
	protected void onResume() {
		System.out.println("onResume----------------");
		super.onResume();
		// Forwards pause and resume so the WebView pauses its own processing, such as animations,
		// while the activity is in the background.
		webView.onResume();
	}
	
	@Override
	protected void onPause() {
		System.out.println("onPause----------------");
		super.onPause();
		webView.onPause();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		System.out.println("onConfiguration-----------");
	}
}
