/*
 * Dialog button listener that ignores every click, so only the dialog's own default handling
 * applies.
 */
package com.jalvirex.caipiao.ui;

import android.content.DialogInterface;

class NoOpDialogClickListener implements DialogInterface.OnClickListener {
	
	final OrderPayCallback owner;
	
	NoOpDialogClickListener(final OrderPayCallback owner) {
		this.owner = owner;
	}
	
	@Override
	public void onClick(final DialogInterface dialog, final int which) {
	}
}
