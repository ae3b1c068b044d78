/*
 * Measures the grid with an AT_MOST height limit of Integer.MAX_VALUE >> 2, the largest size a
 * MeasureSpec can carry, so GridView measures it tall enough for all its rows instead of a bounded
 * height.
 */
package com.jalvirex.caipiao.commons.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class XSHGridView extends GridView {

	public XSHGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public XSHGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
