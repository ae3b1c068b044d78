package com.jalvirex.caipiao.commons.update;

import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;

import com.jalvirex.caipiao.commons.log.AppLogger;
import com.jalvirex.caipiao.commons.util.PreferenceUtil;

/**
 * 取消下载确认监听<br>
 * 
 * 
 */
class CancelDownloadListener implements DialogInterface.OnClickListener {
	final UpdateHandler handler;

	CancelDownloadListener(UpdateHandler handler) {
		this.handler = handler;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		DownloadManager downloadManager = (DownloadManager) handler.context
				.getSystemService(Context.DOWNLOAD_SERVICE);
		AppLogger.log("remove download id = " + PreferenceUtil.getLong("updatedownid", 0));
		int count = downloadManager.remove(PreferenceUtil.getLong("updatedownid", 0));
		AppLogger.log("success remove item : " + count);
		PreferenceUtil.putBoolean("interruptdownload", true);
	}

}
