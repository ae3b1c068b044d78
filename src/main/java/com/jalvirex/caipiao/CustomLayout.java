/*
 * Lets a vertical drag hide or reveal a header by scrolling the whole layout's content, working
 * inside dispatchTouchEvent before children see the move. offsetY holds the current shift, from 0
 * (header fully shown) down to -headerHeight (fully hidden). lastY carries the previous raw Y from
 * one move event to the next. A move it uses for scrolling is consumed and never reaches the
 * children; every other event is passed on to super. The listener hears about every move, every
 * scroll amount, and the expand and collapse limits.
 */
package com.jalvirex.caipiao;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * * 可滑动隐藏头部的布局
 */
public class CustomLayout extends LinearLayout {
	/**
	 * Header height in pixels. It stays 0 in edit mode, so the collapse limit is also 0 and an
	 * upward drag does nothing there.
	 */
	int headerHeight = 0;
	/**
	 * While true, every move goes straight to the children and the layout does not scroll.
	 */
	private boolean locked = false;
	boolean enabled = true;
	float offsetY = 0;
	float lastY = 0;
	private CustomLayoutListener listener;

	public void setCustomLayoutListener(CustomLayoutListener listener) {
		this.listener = listener;
	}

	public CustomLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 头部高度
		if (!isInEditMode()) {
			headerHeight = context.getResources().getDimensionPixelSize(
					R.dimen.main_top_height);
		}
	}

	@Override
	public boolean dispatchTouchEvent(final MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			Log.d("XX", "CustomLayout..dispatchTouchEvent -- down");
			lastY = ev.getRawY();
			break;

		case MotionEvent.ACTION_UP:
			Log.d("XX", "CustomLayout..dispatchTouchEvent -- up");
			break;

		case MotionEvent.ACTION_MOVE:
			Log.d("XX", "CustomLayout..dispatchTouchEvent -- move " + offsetY);

			if (listener != null)
				listener.onMove();
			// The step since the last event, truncated to an int. For example, raw Y going from
			// 300 to 305.7 gives offset 5. An offset of 0 falls into the upward branch.
			int offset = (int) (ev.getRawY() - lastY);
			lastY = ev.getRawY();
			if (offset > 0) {// 手指向下滑动
				if (locked) {
					return super.dispatchTouchEvent(ev);
				}
				if (offsetY >= 0) { // 头部已完全显示
					return super.dispatchTouchEvent(ev);
				}
				// 展开头部
				offsetY += offset;
				// Clamps at fully shown. For example, offsetY -20 plus a step of 30 gives 10,
				// which becomes 0.
				if (offsetY > 0) {
					offsetY = 0;
				}
				// This fires on every downward move while within 10 px of full collapse or beyond.
				// With headerHeight 100, any offsetY above -90 (for example -85) triggers it.
				if (offsetY > -headerHeight + 10) { // 头部展开
					if (listener != null)
						listener.onExpanded();
				}
				if (listener != null)
					listener.onScrolled((int) (-offsetY));
				// A positive scroll Y shifts the content up, which is what pushes the header out
				// of view.
				scrollTo(0, (int) (-offsetY)); // 移动
				return true;
			} else {// 手指向上滑动
				if (locked) {
					return super.dispatchTouchEvent(ev);
				}
				if (offsetY <= -headerHeight) { // 头部已完全隐藏
					return super.dispatchTouchEvent(ev);
				}
				offsetY += offset;// 收起头部
				// Clamps at fully hidden. With headerHeight 100, offsetY -95 and a step of -12
				// gives -107, which becomes -100, and onCollapsed fires.
				if (offsetY <= -headerHeight) {
					offsetY = -headerHeight;
					if (offsetY == -headerHeight) {
						if (listener != null) { // 头部消失
							listener.onCollapsed();
						}
					}

				}
				if (listener != null)
					listener.onScrolled((int) (-offsetY));
				scrollTo(0, (int) (-offsetY));
				return true;
			}
		}

		// ACTION_DOWN only records the start Y. Down, up and all other actions still reach the
		// children.
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Log.d("XX", "CustomLayout..onTouchEvent");

		return super.onTouchEvent(event);
	}

	public interface CustomLayoutListener {
		void onExpanded();

		void onCollapsed();

		void onScrolled(int y);

		void onMove();
	}

}
