/*
 * A single callback through which an adapter tells its owner that the current selection has
 * changed.
 */
package com.jalvirex.caipiao;

/**
 * 选择改变的回调：适配器在选项或胆状态改变后调用，页面和选号界面据此刷新注数和金额
 */
public interface SelectionListener {

	void onSelectionChanged();
}
