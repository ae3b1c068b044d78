/*
 * Dialog button handler that passes the downloaded APK file given at construction to
 * CommonUtils.installApk. It uses XSHApplication.instance as the context rather than the
 * UpdateHandler's, which the click does not read.
 */
package com.jalvirex.caipiao.commons.update;

import android.content.DialogInterface;

import com.jalvirex.caipiao.commons.util.CommonUtils;
import com.jalvirex.caipiao.core.XSHApplication;

import java.io.File;

/**
 * 强制升级时立即安装
 * 
 * 
 */
class InstallAndExitListener implements DialogInterface.OnClickListener {
	final UpdateHandler handler;

	private final File forceInstallFile;

	InstallAndExitListener(UpdateHandler handler, File forceInstallFile) {
		this.handler = handler;
		this.forceInstallFile = forceInstallFile;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		CommonUtils.installApk(forceInstallFile, XSHApplication.instance);
	}
}
