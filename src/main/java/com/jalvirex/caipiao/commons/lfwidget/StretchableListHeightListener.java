/*
 * Reads the header view's height once layout has run, stores it in the list view's headerHeight
 * field, then unregisters itself, so only the first global layout pass sets the value.
 */
package com.jalvirex.caipiao.commons.lfwidget;

import android.view.ViewTreeObserver;

/**
 * 给StretchableListView设置的高度监听器
 */
class StretchableListHeightListener implements ViewTreeObserver.OnGlobalLayoutListener {

	final StretchableListView listView;

	StretchableListHeightListener(StretchableListView listView) {
		this.listView = listView;
	}

	@Override
	public void onGlobalLayout() {
		listView.headerHeight = listView.headerView.getHeight();
		// 已经获取了头高度，去掉监听器
		listView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
	}
}
