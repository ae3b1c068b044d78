/*
 * Lazily created singleton that queues the update file with the system DownloadManager. It allows
 * mobile or Wi-Fi, shows a visible notification titled from a string resource, and saves the file
 * under the .tmp name in jalvirex/apktemp.
 */
package com.jalvirex.caipiao.commons.update;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.jalvirex.caipiao.R;
import com.jalvirex.caipiao.commons.log.Logger;

import java.io.File;

public class UpdateDownloader {
	
	private static UpdateDownloader instance = null;
	
	private Context context;
	private int allowedNetworkTypes = DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI;
	private String title = null;
	private String destinationDir = "jalvirex/apktemp";
	private String destinationFileName = UpdateFileNames.tempFileName;
	private boolean visibleInDownloadsUi = true;
	private boolean showNotification = true;
	
	private UpdateDownloader(Context context) {
		this.context = context;
		this.title = this.context.getString(R.string.xsh_update_prompt);
	}
	
	public static UpdateDownloader getInstance(Context context) {
		// The first context passed in is kept for good, and later calls ignore their argument.
		if (instance == null) {
			instance = new UpdateDownloader(context);
		}
		return instance;
	}
	
	public long enqueueDownload(String webUrl) {
		long downloadid = -1;
		Logger.log("DownLoadUrl " + webUrl);
		DownloadManager downloadManager = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(webUrl));
		request.setAllowedNetworkTypes(allowedNetworkTypes);
		if (showNotification) {
			request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
		} else {
			request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
		}
		if (!TextUtils.isEmpty(title)) {
			request.setTitle(title);
		}
		request.setVisibleInDownloadsUi(visibleInDownloadsUi);
		File externalStoragePublicDir = Environment.getExternalStoragePublicDirectory(destinationDir);
		// With no public directory nothing is queued and -1 is returned, and UpdateHandler still
		// stores that as the download id.
		if (externalStoragePublicDir == null) {
			return -1;
		}
		// Creates the folder so the download target exists before the destination is set.
		externalStoragePublicDir.mkdirs();
		request.setDestinationInExternalPublicDir(destinationDir, destinationFileName);
		// UpdateAppManager matches this id against completion broadcasts.
		downloadid = downloadManager.enqueue(request);
		return downloadid;
	}

}
