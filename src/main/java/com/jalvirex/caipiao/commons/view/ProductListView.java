/*
 * A ListView that measures itself tall enough to hold every row, which suits placing it inside a
 * scrolling parent. The fixed sizes are never set here, so they stay 0 and the measured size is
 * always used.
 */
package com.jalvirex.caipiao.commons.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class ProductListView extends ListView{

	private int fixedWidth = 0;
	private int fixedHeight = 0;
	
	public ProductListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Measuring with AT_MOST makes ListView add up all its rows. The size Integer.MAX_VALUE >>
		// 2 (536870911) fits in the 30 size bits that a MeasureSpec leaves after its 2 mode bits.
		super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST));
        if (fixedWidth == 0) {
            setMeasuredDimension(getMeasuredWidth(), fixedHeight == 0 ? getMeasuredHeight() : fixedHeight);
        } else {
            setMeasuredDimension(fixedWidth, fixedHeight == 0 ? getMeasuredHeight() : fixedHeight);
        }
	}
}
