/*
 * Reports each touch the ScrollView receives and each scroll position change to an optional
 * LotteryScrollListener. The ScrollView then keeps its normal behaviour.
 */
package com.jalvirex.caipiao;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * * 滚动监听view * 
 */
public class LotteryScrollView extends ScrollView {
	private LotteryScrollListener scrollListener = null;

	public void setScrollListener(LotteryScrollListener scrollListener) {
		this.scrollListener = scrollListener;
	}

	public LotteryScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LotteryScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (scrollListener != null) {
			// The listener sees the event before ScrollView processes it. The return value still
			// comes from ScrollView.
			scrollListener.onTouch(ev);
		}
		return super.onTouchEvent(ev);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (scrollListener != null) {
			// Reports the offsets read after the change through getScrollX and getScrollY, rather
			// than the old values.
			scrollListener.onPositionChanged(getScrollX(), getScrollY());
		}
	}

	/*
	 * 定义到滚动interface
	 */
	public interface LotteryScrollListener {

		public void onPositionChanged(int left, int top);

		public void onTouch(MotionEvent event);
	}
}
