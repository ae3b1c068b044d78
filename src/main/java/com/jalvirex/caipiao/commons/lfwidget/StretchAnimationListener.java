/*
 * Animation listener bound to one StretchableView: start and repeat are ignored, and when the
 * animation ends the view's background drawable is cleared.
 */
package com.jalvirex.caipiao.commons.lfwidget;

import android.view.animation.Animation;

/**
 * 拉伸动画监听器
 *
 */
class StretchAnimationListener implements Animation.AnimationListener {

	final StretchableView view;

	StretchAnimationListener(StretchableView view) {
		this.view = view;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	/**
	 * 回弹结束，去掉背景
	 */
	@Override
	public void onAnimationEnd(Animation animation) {
		view.setBackgroundDrawable(null);
	}
}
