/*
 * Extends WebView so the first touch-down nudges the scroll position by one pixel and back before
 * normal touch handling runs.
 */
package com.jalvirex.caipiao.commons.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

public class WebView4Fragment extends WebView {

	private boolean needsScrollReset = true;

	public WebView4Fragment(Context context) {
		super(context);
	}

	public WebView4Fragment(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Runs once per instance; restoring the saved y leaves the visible position unchanged.
		if (needsScrollReset && event.getAction() == MotionEvent.ACTION_DOWN) {
			final int y = getScrollY();
			scrollTo(getScrollX(), getScrollY() + 1);
			scrollTo(getScrollX(), y);
			needsScrollReset = false;
		}
		return super.onTouchEvent(event);
	}

}
