/*
 * Turns each message code posted by UpdateAppManager into a dialog, a toast or a download start.
 * Code 257 carries the detail text, 258, 259 and 260 carry an UpdateInfo, 261 carries a toast
 * string and 6 carries a URL. Starting a download stores the new DownloadManager id in PrefStore.
 * UpdateAppManager later uses that id to recognise the matching completion and to block new checks
 * while the download runs.
 */
package com.jalvirex.caipiao.commons.update;

import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.jalvirex.caipiao.R;
import com.jalvirex.caipiao.commons.log.Logger;
import com.jalvirex.caipiao.commons.dialog.XSHAlertDialog;
import com.jalvirex.caipiao.commons.util.CommonUtils;
import com.jalvirex.caipiao.commons.util.PrefStore;
import com.jalvirex.caipiao.core.XSHApplication;
import com.jalvirex.caipiao.response.UpdateResponse.UpdateInfo;

import java.io.File;

public class UpdateHandler extends Handler {
	
	/**
	 * Used to build dialogs and toasts, while install and download calls use
	 * XSHApplication.instance instead.
	 */
	Context context;

	public UpdateHandler(Context context) {
		this.context = context;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 256:// 下载中退出
			showExitDownloadDialog();
			break;
		case 257:// 提示安装
			showInstallDialog((String) msg.obj);
			break;
		case 258:// 提示下载
			showDownloadDialog((UpdateInfo) msg.obj);
			break;
		case 260:// 提示强制下载
			showForceUpdateDialog((UpdateInfo) msg.obj);
			break;
		case 259:// 提示安装或退出
			showInstallOrExitDialog((UpdateInfo) msg.obj);
			break;
		case 261:// 提示消息
			// Shows text the sender has already resolved.
			Toast.makeText(context, (String) msg.obj, Toast.LENGTH_LONG).show();
			break;
		case 6:// 开始下载
			startDownload((String) msg.obj);
			break;
		default:
			break;
		}
	}
	
	private void showExitDownloadDialog() {
		new XSHAlertDialog.Builder(context)
		.setTitle2(R.string.def_prompt)
		.setMessage(R.string.exitappwhendownloading)
		.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Confirming removes the running download and sets interruptdownload, so its
				// completion broadcast is ignored and the next check prompts again.
				DownloadManager downloadManager = (DownloadManager) context
						.getSystemService(Context.DOWNLOAD_SERVICE);
				Logger.log("remove download id = "
						+ PrefStore.getLong("updatedownid", 0L));
				Logger.log("success remove item : "
						+ downloadManager.remove(PrefStore.getLong(
								"updatedownid", 0L)));
				PrefStore.putBoolean("interruptdownload", true);
			}
		})
		.setNegativeButton(R.string.cancel, null).show();
	}
	
	private void showInstallDialog(String message) {
		final File apkFile = new File(
				Environment
						.getExternalStoragePublicDirectory("jalvirex/apktemp"),
				UpdateFileNames.apkFileName);
		// No dialog appears if the .apk is gone by the time the message is handled.
		if (apkFile.exists()) {
			new XSHAlertDialog.Builder(context)
			.setTitle2(R.string.updatedonenotinstall)
			.setMessage(message)
					.setNegativeButton(R.string.install_now,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// Installs with the application instance rather than the
									// dialog's context.
									CommonUtils.installApk(apkFile,
											XSHApplication.instance);
								}
							})
					.setPositiveButton(R.string.install_after,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {

								}
							}).setCancelable(false).show();
		}
	}
	
	private void showDownloadDialog(final UpdateInfo info) {
		if (info != null) {
			new XSHAlertDialog.Builder(context)
					.setTitle2(R.string.findnewversion)
					.setMessage(info.detail)
					.setNegativeButton(R.string.download,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// An empty URL only shows an error toast and stores no
									// download id.
									if (!TextUtils.isEmpty(info.url)) {
										startDownload(info.url);
									} else {
										Toast.makeText(context, R.string.downloadurlerror,
												Toast.LENGTH_LONG).show();
									}
								}
							})
					.setPositiveButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									
								}
							}).setCancelable(false).show();
		}
	}
	
	private void showInstallOrExitDialog(final UpdateInfo info) {
		final File apkFile = new File(
				Environment
						.getExternalStoragePublicDirectory("jalvirex/apktemp"),
				UpdateFileNames.apkFileName);
		if (apkFile.exists()) {
			// Cannot be cancelled, so the user must either install now or exit the app.
			new XSHAlertDialog.Builder(context)
			.setTitle2(R.string.updatedonenotinstall)
			.setMessage(info.detail)
					.setNegativeButton(R.string.install_now,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									CommonUtils.installApk(apkFile,
											XSHApplication.instance);
								}
							})
					.setPositiveButton(R.string.exit_application,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									CommonUtils.exitApp(context);
								}
							}).setCancelable(false).show();
		}
	}
	
	private void showForceUpdateDialog(final UpdateInfo info) {
		XSHAlertDialog.Builder builder = new XSHAlertDialog.Builder(context)
		.setTitle2(R.string.findnewversion)
		.setMessage(info.detail)
				.setNegativeButton(R.string.download,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								if (!TextUtils.isEmpty(info.url)) {
									startDownload(info.url);
								} else {
									Toast.makeText(context, R.string.downloadurlerror,
											Toast.LENGTH_LONG).show();
								}
							}
						})
				.setPositiveButton(R.string.exit,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								CommonUtils.exitApp(context);
							}
						});
		// Cannot be dismissed, so the user either starts the download or exits the app.
		builder.setCancelable(false) ;
		builder.show();
	}
	
	/**
	 * Queues the URL and saves the returned id, which may be -1, as updatedownid, and
	 * UpdateAppManager then treats it as the active download.
	 */
	void startDownload(String url) {
		UpdateDownloader downloader = UpdateDownloader.getInstance(XSHApplication.instance);		
		long downloadid = downloader.enqueueDownload(url);
		Logger.log("download id ... " + downloadid);
		PrefStore.putLong("updatedownid", downloadid);
	}

}
