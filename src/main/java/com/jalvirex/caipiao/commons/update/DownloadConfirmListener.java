/*
 * Confirm button of the download dialog. A non-empty URL in the update info makes the
 * UpdateHandler start the download; a null or empty URL only shows a long toast reporting a bad
 * download address.
 */
package com.jalvirex.caipiao.commons.update;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.Toast;

import com.jalvirex.caipiao.R;
import com.jalvirex.caipiao.response.UpdateResponse.UpdateInfo;

/**
 * 下载确认对话框监听<br>
 * 
 * 
 */
class DownloadConfirmListener implements DialogInterface.OnClickListener {
	final UpdateHandler handler;

	private final UpdateInfo updateInfo;

	DownloadConfirmListener(UpdateHandler handler, UpdateInfo updateInfo) {
		this.handler = handler;
		this.updateInfo = updateInfo;
	}

	@Override
	public void onClick(DialogInterface dialog, int i) {
		if (!TextUtils.isEmpty(updateInfo.url)) {
			handler.startDownload(updateInfo.url);
		} else {
			Toast.makeText(handler.context, R.string.downloadurlerror,
					Toast.LENGTH_LONG).show();
		}
	}

}
