/*
 * Splash screen that starts background setup and then opens the main screen. initViews starts
 * LotteryInfoLoader on a new thread, starts ConfigurationService, clears several local stores and
 * the audio directory, and posts this Runnable after 3000 ms. run reposts itself once after 1000
 * ms and on the next tick calls gotoMain, so the main screen opens about 4 s after launch.
 */
package com.jalvirex.caipiao.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.jalvirex.caipiao.R;
import com.jalvirex.caipiao.audio.AudioRecordButton;
import com.jalvirex.caipiao.commons.log.Logger;
import com.jalvirex.caipiao.commons.util.FileUtils;
import com.jalvirex.caipiao.commons.util.LotteryCacheStore;
import com.jalvirex.caipiao.commons.util.MemberStore;
import com.jalvirex.caipiao.commons.util.NewFlagStore;
import com.jalvirex.caipiao.commons.util.ShaiInfoStore;
import com.jalvirex.caipiao.module.ConfigurationService;
import com.jalvirex.caipiao.module.LotteryInfoLoader;

import java.io.File;

/**
 * 加载页
 */
public class LoadingActivity extends LoadingstractActivity implements Runnable {
	
	private ImageView adImage;
	/**
	 * Counts run calls: 0 on the first, which reposts, and 1 on the second, which moves on.
	 */
	private int tickCount = 0;
	private DisplayImageOptions imageOptions;
	private Bitmap splashBitmap = null;
	
	@Override
	public void initViews(){
		// Task already running and brought to front: close this splash screen
		if((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0){
		    finish();
		    return;
		}
		cancelable = false;
		Logger.log("handleCreate 2 current Time : %1$s", System.currentTimeMillis());
		initImageOptions();
		// Schedules the first run call 3000 ms from now on the UI handler.
		uiHandler.postDelayed(this, 3000);
		new Thread(new LotteryInfoLoader(this)).start();
		startService(new Intent(this, ConfigurationService.class));
		MemberStore.removeExpired();
		ShaiInfoStore.clearShaiData();
		LotteryCacheStore.clearAll();
		FileUtils.cleanDirectory(new File(AudioRecordButton.audioDir));
		// When the user is not yet marked new, every member entry is cleared and the user is
		// marked new.
		if(!MemberStore.isNewUser()){
			MemberStore.clearAll();
			MemberStore.setNewUser(true);
		}
		DisplayMetrics metrics = new DisplayMetrics();    
		getWindowManager().getDefaultDisplay().getMetrics(metrics);    
		Log.e("WindowManager", "屏幕宽度:" + metrics.widthPixels + ", 屏幕高度:" + metrics.heightPixels +
				", 屏幕密度:" + metrics.density  + ", 屏幕密度DPI:" + metrics.densityDpi); 
		
		// With the system red flag set, both NewFlagStore switches are turned on.
		if(NewFlagStore.isSystemRedFlag()){
			NewFlagStore.saveEnabled = true;
			NewFlagStore.redDotEnabled = true;
		}
		
	}
	

	@Override
	protected void handleUiMessage(Message msg) {
		super.handleUiMessage(msg);
		switch (msg.what) {
		
		}
	}
	
	/**
	 * Finishes after starting the main screen, so Back does not return to the splash.
	 */
	public void gotoMain(){
		startActivity(new Intent(this, MainFragmentActivity.class));
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		finish();
	}
	
	
	@Override
	public View createContentView() {
		Logger.log("initContentView current Time : %1$s", System.currentTimeMillis());
		View view = LayoutInflater.from(this).inflate(R.layout.loading_layout, null, false);
		adImage = (ImageView) view.findViewById(R.id.loading_adimg);
		return view;
	}

	@Override
	protected void onClickView(View v) {}

	@Override
	public void run() {
		// Trace: at 3 s tickCount is 0, so it reposts for 1 s and becomes 1; at 4 s tickCount is
		// 1, so gotoMain runs.
		if(tickCount>0){
			gotoMain();
		}else{
			uiHandler.postDelayed(this, 1000);
		}
		tickCount++;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}
	
	private void initImageOptions(){
		// The same default_load drawable shows while loading, for an empty URI and on failure;
		// images are cached in memory and on disk and load after a 3 s delay.
		imageOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(getResources().getDrawable(R.drawable.default_load))
			.showImageForEmptyUri(getResources().getDrawable(R.drawable.default_load))
			.showImageOnFail(getResources().getDrawable(R.drawable.default_load))
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.considerExifParams(true)
			.displayer(new RoundedBitmapDisplayer(0))
			.delayBeforeLoading(3*1000)
			.build();
	}
	
	@Override
	public void finish() {
		super.finish();
		// Recycles the splash bitmap on finish if one is held and not yet recycled.
		if(splashBitmap != null&&!splashBitmap.isRecycled()){
			splashBitmap.recycle();
			splashBitmap = null;
		}
	}
}
