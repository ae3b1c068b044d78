/*
 * Dialog button handler with an empty onClick, so choosing it starts no download and changes no
 * stored state.
 */
package com.jalvirex.caipiao.commons.update;

import android.content.DialogInterface;

/**
 * 取消对话框监听
 * 
 * 
 */
class CancelListener implements DialogInterface.OnClickListener {
	final UpdateHandler handler;

	CancelListener(UpdateHandler handler) {
		this.handler = handler;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
