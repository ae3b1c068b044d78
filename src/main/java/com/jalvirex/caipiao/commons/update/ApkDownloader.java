/*
 * Queues an APK download with the Android DownloadManager into a fixed public external-storage
 * folder under a fixed file name. One lazily created instance holds the request settings. Callers
 * obtain it through getInstance and pass a URL to downloadApk, which returns the DownloadManager
 * id, or -1 when no destination directory is available.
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

/**
 * 系统下载器，默认下载到public jalvirex/apktemp目录
 *
 */
public class ApkDownloader {

	/**
	 * Created on the first getInstance call; later calls return this object and ignore the context
	 * they pass.
	 */
	private static ApkDownloader instance = null;

	// 默认是网络漫游和网络都可用时可以下载，这里下载只考虑移动网络和wifi
	private int allowedNetworkTypes = DownloadManager.Request.NETWORK_MOBILE
			| DownloadManager.Request.NETWORK_WIFI;
	// title
	private String title = null;
	// 下载目录
	private String downloadDir = "jalvirex/apktemp";
	// 下载文件名
	private String fileName = UpdateFileNames.tempFileName;
	// 是否在系统Downloads UI显示
	private boolean visibleInDownloadsUi = true;
	// 显示正在下载通知
	private boolean showRunningNotification = true;

	private Context context;

	/**
	 * The title is read from a string resource once, here, using the first caller's context.
	 */
	private ApkDownloader(Context context) {
		this.context = context;
		this.title = context.getString(R.string.xsh_update_prompt);
	}

	// 单例模式，没有做反射检测
	public static ApkDownloader getInstance(Context context) {
		if (instance == null) {
			instance = new ApkDownloader(context);
		}
		return instance;
	}

	public long downloadApk(String downloadUrl) {

		Logger.log("DownLoadUrl " + downloadUrl);

		DownloadManager dm = (DownloadManager) this.context
				.getSystemService(context.DOWNLOAD_SERVICE);
		DownloadManager.Request request = new DownloadManager.Request(
				Uri.parse(downloadUrl));
		// 设置允许使用的网络类型：wifi和移动网络
		request.setAllowedNetworkTypes(allowedNetworkTypes);
		// 显示正在下载通知
		request.setShowRunningNotification(showRunningNotification);
		// title
		if (!TextUtils.isEmpty(title)) {
			request.setTitle(title);
		}
		// 显示在系统UI
		request.setVisibleInDownloadsUi(visibleInDownloadsUi);
		// If the public directory lookup yields null, nothing is enqueued and -1 is returned;
		// otherwise the folder is created before the destination inside it is set.
		File storePath = Environment
				.getExternalStoragePublicDirectory(downloadDir);
		if (storePath != null) {
			// 创建目录
			storePath.mkdirs();
			// 指定下载文件名
			request.setDestinationInExternalPublicDir(downloadDir, fileName);
			// The returned id identifies this download in DownloadManager for later query or
			// remove calls.
			return dm.enqueue(request);
		}
		return -1;
	}

}
