/*
 * Dialog button handler that cancels the update download. It reads the id stored under
 * "updatedownid", removes that entry from DownloadManager and sets "interruptdownload", so the
 * next update check shows the download prompt again, even on the same day.
 */
package com.jalvirex.caipiao.commons.update;

import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;

import com.jalvirex.caipiao.commons.log.Logger;
import com.jalvirex.caipiao.commons.util.PrefStore;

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
		Logger.log("remove download id = " + PrefStore.getLong("updatedownid", 0));
		int count = downloadManager.remove(PrefStore.getLong("updatedownid", 0));
		Logger.log("success remove item : " + count);
		PrefStore.putBoolean("interruptdownload", true);
	}

}
