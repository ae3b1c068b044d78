/*
 * An expandable list that measures itself tall enough to show every row at once, for use inside a
 * scrolling parent.
 */
package com.jalvirex.caipiao;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

public class NoScrollExpandableListView extends ExpandableListView {

	public NoScrollExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NoScrollExpandableListView(Context context) {
		super(context);
	}

	public NoScrollExpandableListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Integer.MAX_VALUE >> 2 fits in a MeasureSpec's size bits. AT_MOST with that bound lets
		// the list report its full content height instead of a smaller height it would scroll
		// within.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
