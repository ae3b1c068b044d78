/*
 * Postpone-install button; its click changes nothing, so the downloaded file remains and the next
 * check offers installation again.
 */
package com.jalvirex.caipiao.commons.update;

import android.content.DialogInterface;

/**
 * 以后安装 监听
 * 
 * 
 */
class InstallLaterListener implements DialogInterface.OnClickListener {
	final UpdateHandler handler;

	InstallLaterListener(UpdateHandler handler) {
		this.handler = handler;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// 以后安装不做任何事情
	}

}
