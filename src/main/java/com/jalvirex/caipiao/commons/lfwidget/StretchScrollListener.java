package com.jalvirex.caipiao.commons.lfwidget;

import android.view.View;
import android.widget.AbsListView;

/**
 * 拉伸滚动监听器
 * 
 */
public interface StretchScrollListener extends AbsListView.OnScrollListener {

	/**
	 * 有添加了额外"组件"头时头改变的时候会被调用到
	 * 
	 * @param headerView
	 */
	public void onHeaderChanged(View headerView);
}
