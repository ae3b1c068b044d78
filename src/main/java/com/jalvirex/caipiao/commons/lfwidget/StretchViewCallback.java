package com.jalvirex.caipiao.commons.lfwidget;

import android.view.View;

/**
 * 
 * 响应拉伸状态的一些回调
 * 
 */
public interface StretchViewCallback {

	/**
	 * 拉伸出去后的调整
	 * 
	 * @param headerView
	 */
	public void onStretchStart(View headerView);

	/**
	 * 拉伸的动画核时间轴执行完后的调整
	 * 
	 * @param headerView
	 */
	public void onStretchEnd(View headerView);

	/**
	 * 回弹开始（正常拉伸结束后的恢复）
	 * 
	 * @param headerView
	 */
	public void onRecoverStart(View headerView);

	/**
	 * 到达终点后进行回弹的重新调整
	 * 
	 * @param headerView
	 */
	public void onRecoverEnd(View headerView);
}
