/*
 * Dialog button handler that starts installing the APK file passed at construction by calling
 * CommonUtils.installApk with the XSHApplication instance as context.
 */
package com.jalvirex.caipiao.commons.update;

import android.content.DialogInterface;

import com.jalvirex.caipiao.commons.util.CommonUtils;
import com.jalvirex.caipiao.core.XSHApplication;

import java.io.File;

/**
 * 立即安装监听<br>
 * 
 * 
 */
class InstallNowListener implements DialogInterface.OnClickListener {

	final UpdateHandler handler;
	private final File installFile;

	InstallNowListener(UpdateHandler handler, File installFile) {
		this.handler = handler;
		this.installFile = installFile;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		CommonUtils.installApk(installFile, XSHApplication.instance);
	}
}
