/*
 * Forwards a click on the title bar's left area to the bar's listener k, if one was given.
 */
package com.unionpay.mobile.android.widgets;

import android.view.View;

// <editor-fold desc="title栏点击监听器">
final class z implements View.OnClickListener {

	final y a;

	z(y titleBar) {
		a = titleBar;
	}

	@Override
	public final void onClick(View v) {
		// 点击回调
		if (a.k != null)
			a.k.m();
	}
}
// </editor-fold>
