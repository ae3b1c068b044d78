/*
 * Exit button handler for the forced-update dialog; clicking it calls CommonUtils.exitApp with the
 * UpdateHandler's context to close the application.
 */
package com.jalvirex.caipiao.commons.update;

import android.content.DialogInterface;

import com.jalvirex.caipiao.commons.util.CommonUtils;

/**
 * 强制升级退出监听<br>
 * 
 * 
 */
class ForceExitListener implements DialogInterface.OnClickListener {
	final UpdateHandler handler;

	ForceExitListener(UpdateHandler handler) {
		this.handler = handler;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		CommonUtils.exitApp(handler.context);
	}
}
