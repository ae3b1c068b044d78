/*
 * Counts ACTION_DOWN touches and calls the callback when two of them land less than 700 ms apart.
 * onTouch always returns false, so the touched view still receives every event.
 */
package com.jalvirex.caipiao.commons.view;

import android.annotation.SuppressLint;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

/**
 * 连续点击两次的监听事件
 *
 */
public class DoubleClickListener implements View.OnTouchListener {

	private final String tag = this.getClass().getSimpleName();
	/**
	 * Stays between 0 and 2: it is reset to 0 after a double click and to 1 after a slow second
	 * tap.
	 */
	private int clickCount = 0;// 连续点击次数
	private final int maxIntervalMs;// 连击的最大间隔时间
	private long firstClickTime = 0;
	private long secondClickTime = 0;
	private OnDoubleClickCallback callback = null;
	
	/** 双击事件的回调借口 */
	public interface OnDoubleClickCallback{
		/** 点击事件回调方法（复写） */
		void onDoubleClick();
	}
	
	/** 构造方法实例对象 */
	public DoubleClickListener(OnDoubleClickCallback callback){
		this.maxIntervalMs = 700;
		this.callback = callback;
	}

	@SuppressLint("ClickableViewAccessibility") @Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN){
			clickCount++;
			if (1 == clickCount){
				firstClickTime = System.currentTimeMillis();
			} else if (2 == clickCount){
				secondClickTime = System.currentTimeMillis();
				if (secondClickTime - firstClickTime < maxIntervalMs) {
					if(callback != null){
						callback.onDoubleClick();
					} else {
						Log.e(tag, "请在构造方法中传入一个双击回调");
					}
					clickCount = 0;
					firstClickTime = 0;
					secondClickTime = 0;
				} else {
					// A slow second tap becomes the new first tap. For example, with taps at 0 ms
					// and 900 ms, firstClickTime becomes 900, so a third tap at 1200 ms (300 ms
					// later) fires the callback.
					firstClickTime = secondClickTime;
					secondClickTime = 0;
					clickCount = 1;
				}
			}
		}
		return false;
	}

}
