/*
 * Receiver that runs the app self-update flow from four broadcasts: a custom check action,
 * download completion, a click on the download notification, and system shutdown. A check runs on
 * a worker thread, picks a forced or optional update, and posts codes to an UpdateHandler, which
 * shows the dialogs and toasts. State lives in PrefStore: updatedownid holds the active
 * DownloadManager id (0 for none), interruptdownload marks a stopped download, and updatetipdate
 * holds the day of the last automatic prompt. A finished download is copied from the .tmp name to
 * the .apk name, then installed.
 */
package com.jalvirex.caipiao.commons.update;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.jalvirex.caipiao.R;
import com.jalvirex.caipiao.commons.util.CommonUtils;
import com.jalvirex.caipiao.commons.util.PrefStore;
import com.jalvirex.caipiao.task.AboutUpdateTask;
import com.jalvirex.caipiao.response.UpdateResponse;
import com.jalvirex.caipiao.response.UpdateResponse.UpdateInfo;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class UpdateAppManager extends BroadcastReceiver {
	
	static final int INSTALL_TIP = 257, SHOW_NEW_VERSION = 258, INSTALL_TIP_EXIT = 259, FORCE_UPDATE_TIP = 260;
	
	/**
	 * Static so that the worker thread and the handler built in onReceive see the context that was
	 * passed to sendCheckBroadcast.
	 */
	static Context appContext;
	private Context context;
	private Handler handler;
	boolean needToast;
	private boolean showError;
	
	public static void sendCheckBroadcast(Context context, boolean needtoastmsg,
			boolean isShowError) {
		appContext = context;
		Intent intent = new Intent("com.jalvirex.action.CHECKUPDATE");
		intent.putExtra("needtoastmsg", needtoastmsg);
		intent.putExtra("isShowError", isShowError);
		context.sendBroadcast(intent);
	}
	
	private class UpdateCheckThread extends Thread {
		
		@Override
		public void run() {
			super.run();
			// Gives this worker thread a looper before the task is created. loop() below then
			// blocks the thread while it runs its message queue.
			Looper.prepare();
			AboutUpdateTask task = new AboutUpdateTask(showError, appContext, needToast) {
				
				@Override
				protected void onSuccess(UpdateResponse result) {
					if (result != null) {
						handleResponse(result);
					} else {
						showToastResource(R.string.newestversion, needToast);
					}
				}
			};
			task.executeTask(true);
			Looper.loop();
		}

		@SuppressLint("SimpleDateFormat")
		private void handleResponse(UpdateResponse updateResponse) {
			List<UpdateInfo> datalist = updateResponse.data;
			if (datalist == null) {
				// A response with no data list counts as no update. Its message is shown and
				// everything under apktemp is deleted, since an empty name makes getApkTempFile
				// return the directory itself.
				showToast(updateResponse.message, needToast);
				File path = getApkTempFile("");
				if (path != null) {
					if (path.isFile()) {
						path.delete();
					} else if (path.isDirectory()) {
						for (File file : path.listFiles()) {
							file.delete();
						}
					}
					path.delete();
				}
			} else {
				String currentDate = new SimpleDateFormat("yyyy-MM-dd")
						.format(new Date());
				UpdateInfo info = null;
				if (datalist.size() > 0) {
					info = datalist.get(0);
					// Only "1" selects the forced path and any other number is optional. Text that
					// is not a number throws NumberFormatException here.
					if (Integer.parseInt(info.force_update) == 1) {
						handleForcedUpdate(info, currentDate);
					} else {
						handleOptionalUpdate(info, currentDate);
					}
				} else {
					showToastResource(R.string.newestversion, needToast);
				}
			}
		}

		private void handleOptionalUpdate(UpdateInfo info, String currentDate) {
			File apkFile = getApkTempFile(UpdateFileNames.apkFileName);
			// An existing .apk was fully downloaded and copied earlier, so the user is asked to
			// install instead. This path posts the detail string, not the UpdateInfo.
			if (apkFile.exists()) {
				// 已下载，提示安装
				sendMessage(257, info.detail);
			} else if (needToast
					|| PrefStore.getBoolean("interruptdownload", false)
					|| !PrefStore.getString("updatetipdate").equals(currentDate)) {
				// Reached when the user asked for the check, an earlier download was interrupted,
				// or no prompt was shown today. Recording today's date means a second automatic
				// check on the same day shows nothing.
				PrefStore.putBoolean("interruptdownload", false);
				PrefStore.putString("updatetipdate", currentDate);
				// 提示下载
				sendMessage(258, info);
			}
		}

		private void handleForcedUpdate(UpdateInfo info, String currentDate) {
			File apkFile = getApkTempFile(UpdateFileNames.apkFileName);
			// Same rules as the optional path, but the dialogs offer to exit the app instead of
			// cancelling.
			if (apkFile.exists()) {
				// 已下载，提示安装或退出
				sendMessage(259, info);
			} else if (needToast
					|| PrefStore.getBoolean("interruptdownload", false)
					|| !PrefStore.getString("updatetipdate").equals(currentDate)) {
				PrefStore.putBoolean("interruptdownload", false);
				PrefStore.putString("updatetipdate", currentDate);
				// 提示强制下载
				sendMessage(260, info);
			}
		}
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		// Created on the thread that runs onReceive, so the dialogs run on that thread's looper
		// and not on the worker thread.
		handler = new UpdateHandler(appContext);
		needToast = intent.getBooleanExtra("needtoastmsg", false);
		showError = intent.getBooleanExtra("isShowError", true);
		if (intent.getAction().equals("com.jalvirex.action.CHECKUPDATE")) {
			File tempFile = new File(
					Environment
							.getExternalStoragePublicDirectory("jalvirex/apktemp"),
					UpdateFileNames.tempFileName);
			// A stored id together with an existing .tmp file means a download is running, or has
			// finished but was not yet copied, so no new check is started.
			if (PrefStore.getLong("updatedownid", 0L) != 0 && tempFile.exists()) {// 正在更新或者已经更新
				if (needToast) {
					showToastResource(R.string.updateing);
				}
				return;
			}
			new UpdateCheckThread().start();
		} else if (intent.getAction().equals(
				DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {// action 监听下载完成
			// A download stopped from the exit dialog or at shutdown is ignored when its
			// completion arrives.
			if (PrefStore.getBoolean("interruptdownload", false)) {
				return;
			}
			long downId = intent
					.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
			// 不在自己需要的下载范围内
			if (downId != PrefStore.getLong("updatedownid", 0L)) {
				// Any completion whose id differs from the stored one resets both keys.
				PrefStore.putLong("updatedownid", 0L);
				PrefStore.putBoolean("interruptdownload", false);
				return;
			}
			DownloadManager downManager = (DownloadManager) context
					.getSystemService(Context.DOWNLOAD_SERVICE);
			Cursor cursor = downManager.query(new DownloadManager.Query()
					.setFilterById(downId));
			// Stays -1 when the query finds no row, which falls to the default branch and only
			// clears the keys.
			int status = -1;
			if (cursor.moveToFirst()) {
				status = cursor.getInt(cursor
						.getColumnIndex(DownloadManager.COLUMN_STATUS));
			}
			cursor.close();
			switch (status) {
			case DownloadManager.STATUS_SUCCESSFUL:// 下载成功完成
				finishDownload();
				break;
			case DownloadManager.STATUS_FAILED:// 下载失败
				File apkFile = new File(
						Environment
								.getExternalStoragePublicDirectory("jalvirex/apktemp"),
						UpdateFileNames.tempFileName);
				if (apkFile.exists()) {
					apkFile.delete();
				}
				// Marking the download as interrupted lets the next check prompt again, even on
				// the same day.
				PrefStore.putBoolean("interruptdownload", true);
				PrefStore.putLong("updatedownid", 0L);
				return;
			default:
				break;
			}
			PrefStore.putLong("updatedownid", 0L);
			PrefStore.putBoolean("interruptdownload", false);
		} else if (intent.getAction().equals(
				DownloadManager.ACTION_NOTIFICATION_CLICKED)) {// 点击下载noti
			sendEmptyMessage(256);
		} else if (intent.getAction().equals(Intent.ACTION_SHUTDOWN)) {// 系统关闭广播监听
			// At shutdown an unfinished download is removed and flagged, so the next check offers
			// it again.
			long downId = PrefStore.getLong("updatedownid", 0L);
			// 不在自己需要的下载范围内
			if (downId == 0L) {
				return;
			}
			DownloadManager downManager = (DownloadManager) context
					.getSystemService(Context.DOWNLOAD_SERVICE);
			downManager.remove(downId);
			PrefStore.putBoolean("interruptdownload", true);
		}
	}

	private void finishDownload() {
		File originFile = getApkTempFile(UpdateFileNames.tempFileName);
		File apkFile = getApkTempFile(UpdateFileNames.apkFileName);
		try {
			if (originFile != null) {
				// copyFile deletes the .tmp source whether or not the copy works. On IOException
				// the partial .apk is deleted too, and the finally block installs only if an .apk
				// file is still there.
				copyFile(originFile, apkFile);
			}
		} catch (IOException e) {
			e.printStackTrace();
			if (originFile != null) {
				originFile.delete();
			}
			if (apkFile != null) {
				apkFile.delete();
			}
		} finally {
			if (apkFile != null && apkFile.exists()) {
				CommonUtils.installApk(apkFile, context);
			}
		}
	}

	private void copyFile(File source, File dest) throws IOException {
		BufferedInputStream inStream = null;
		BufferedOutputStream outStream = null;
		try {
			inStream = new BufferedInputStream(new FileInputStream(source));
			outStream = new BufferedOutputStream(new FileOutputStream(dest));
			byte[] data = new byte[5120];
			while (true) {
				int bytes;
				if ((bytes = inStream.read(data)) != -1) {
					outStream.write(data, 0, bytes);
				} else {
					outStream.flush();
					break;
				}
			}
		} finally {
			if (inStream != null)
				inStream.close();
			if (outStream != null)
				outStream.close();
			// Runs on success and on failure, so deleting the .tmp file is attempted after every
			// copy.
			source.delete();
		}
	}

	private void sendEmptyMessage(int what) {
		postMessage(what, 0, 0, null);
	}

	void sendMessage(int what, Object obj) {
		postMessage(what, 0, 0, obj);
	}

	private void postMessage(int what, int arg1, int arg2, Object obj) {
		// Messages are dropped until onReceive has set the handler.
		if (handler != null) {
			Message msg = handler.obtainMessage(what, arg1, arg2);
			msg.obj = obj;
			handler.sendMessage(msg);
		}
	}

	private final void showToastResource(int msg) {
		showToastResource(msg, true);
	}

	final void showToastResource(int msg, boolean isvalid) {
		if (isvalid) {
			// Toasts travel as code 261 through the handler, so they are shown on its thread and
			// not on the worker thread.
			sendMessage(261, context.getString(msg));
		}
	}

	final void showToast(String msg, boolean isvalid) {
		if (isvalid) {
			sendMessage(261, msg);
		}
	}

	final File getApkTempFile(String fileName) {
		return new File(Environment
				.getExternalStoragePublicDirectory("jalvirex/apktemp"),
				fileName);
	}

}
