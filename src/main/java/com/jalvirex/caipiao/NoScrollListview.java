/*
 * A ListView that measures to its full content height and swallows move events, so an enclosing
 * container does all the scrolling.
 */
package com.jalvirex.caipiao;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class NoScrollListview extends ListView {

	public NoScrollListview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public NoScrollListview(Context context) {
		super(context);
		
		// Only the one- and three-argument constructors turn focus off. The two-argument
		// constructor used by XML leaves focus as ListView sets it.
		disableFocus();
	}

	public NoScrollListview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		disableFocus();
	}

	private void disableFocus() {
		this.setFocusable(false);
		this.setFocusableInTouchMode(false);
	}
	
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Claiming moves here keeps them from the list so it never scrolls. Down and up still
		// reach the rows, so taps keep working.
		if (ev.getAction() == MotionEvent.ACTION_MOVE)
			return true;
		return super.dispatchTouchEvent(ev);
	}
	
	
}
