/*
 * Dialog button handler that calls CommonUtils.exitApp with the UpdateHandler's context to close
 * the application; no file is touched here.
 */
package com.jalvirex.caipiao.commons.update;

import android.content.DialogInterface;

import com.jalvirex.caipiao.commons.util.CommonUtils;

/**
 * 下载完不安装，退出应用
 * 
 * 
 */
class ExitDeleteListener implements DialogInterface.OnClickListener {
	final UpdateHandler handler;

	ExitDeleteListener(UpdateHandler handler) {
		this.handler = handler;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		CommonUtils.exitApp(handler.context);
	}

}
