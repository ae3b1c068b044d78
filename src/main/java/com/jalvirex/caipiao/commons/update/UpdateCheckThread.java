/*
 * Worker thread that starts the update check and decides what to show from the server reply. run
 * prepares a Looper and executes an UpdateCheckTask, whose success callback calls handleResponse.
 * An error reply clears the temp download area, and an empty list reports the newest version.
 * Otherwise the first entry goes to the forced or optional path, which posts an UpdateAppManager
 * message: an install prompt if the APK exists, or else a download prompt gated by stored
 * preferences.
 */
package com.jalvirex.caipiao.commons.update;

import android.os.Looper;

import com.jalvirex.caipiao.R;
import com.jalvirex.caipiao.commons.util.PrefStore;
import com.jalvirex.caipiao.response.UpdateResponse;
import com.jalvirex.caipiao.response.UpdateResponse.UpdateInfo;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 收到广播请求时向服务器获取检测升级请求
 * 
 */
class UpdateCheckThread extends Thread {

	final UpdateAppManager manager;

	UpdateCheckThread(UpdateAppManager manager) {
		this.manager = manager;
	}

	/**
	 * 正常升级处理<br>
	 * 
	 * 如果app文件已经存在---> 弹出安装提示框，消息在Handler里<br>
	 * 否则在需要提示时弹出新版本提示框<br>
	 * 
	 * @param updateInfo2
	 * @param date
	 */
	private void handleOptionalUpdate(UpdateInfo updateInfo2, String date) {
		File apkFile = manager.getApkTempFile(UpdateFileNames.apkFileName);
		if (apkFile.exists()) {
			manager.sendMessage(UpdateAppManager.INSTALL_TIP,
					updateInfo2.detail);
		} else if (manager.needToast
				|| PrefStore.getBoolean("interruptdownload",
						false)
				|| !PrefStore.getString("updatetipdate")
						.equals(date)) {
			// The prompt shows when feedback was requested, a download was cancelled, or none
			// appeared today. For example, a stored "yesterday" differs from today's yyyy-MM-dd,
			// so the prompt shows and today's date is stored, which keeps later automatic checks
			// that day silent.
			PrefStore.putBoolean("interruptdownload", false);
			PrefStore.putString("updatetipdate", date);
			// 弹出提示框
			manager.sendMessage(UpdateAppManager.SHOW_NEW_VERSION,
					updateInfo2);
		}
	}

	/**
	 * 收到更新数据后处理相关的升级信息
	 * 
	 * @param updateResponse
	 */
	final void handleResponse(UpdateResponse updateResponse) {
		List<UpdateInfo> allUpdateInfos = updateResponse.data;
		if (allUpdateInfos == null) {
			manager.showToast(updateResponse.message,
					manager.needToast);
			// 删除下载目录中的文件
			File errorFile = manager.getApkTempFile("");
			if (errorFile != null) {
				if (errorFile.isFile()) {
					errorFile.delete();
				} else if (errorFile.isDirectory()) {
					for (File childFile : errorFile.listFiles()) {
						childFile.delete();
					}
				}
				// The children are deleted first because deleting a directory only succeeds once
				// it is empty.
				errorFile.delete();
			}
		} else {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String date = sdf.format(new Date());
			if (allUpdateInfos.size() > 0) {
				// 有升级信息返回
				UpdateInfo updateInfo2 = allUpdateInfos.get(0);
				// Only a parsed value of 1 takes the forced path and any other number the optional
				// one; a non-numeric string throws NumberFormatException.
				int forceUpdate = Integer.parseInt(updateInfo2.force_update);
				if (forceUpdate == 1) {
					handleForceUpdate(updateInfo2, date);
				} else {
					handleOptionalUpdate(updateInfo2, date);
				}
			} else {
				manager.showToastResource(R.string.newestversion,
						manager.needToast);
			}

		}
	}

	/**
	 * 强制升级处理<br>
	 * 
	 * 如果app文件已经存在：发Handler消息显示安装信息让用户选择<br>
	 * 否则在需要提示时弹出强制升级提示框
	 * 
	 * @param updateInfo2
	 * @param date
	 */
	private void handleForceUpdate(UpdateInfo updateInfo2, String date) {
		File apkFile = manager.getApkTempFile(UpdateFileNames.apkFileName);
		if (apkFile.exists()) {
			manager.sendMessage(UpdateAppManager.INSTALL_TIP_EXIT,
					updateInfo2);
		} else if (manager.needToast
				|| PrefStore.getBoolean("interruptdownload",
						false)
				|| !PrefStore.getString("updatetipdate")
						.equals(date)) {
			PrefStore.putBoolean("interruptdownload", false);
			PrefStore.putString("updatetipdate", date);
			// 弹出强制下载框
			manager.sendMessage(UpdateAppManager.FORCE_UPDATE_TIP,
					updateInfo2);
		}
	}

	@Override
	public void run() {
		super.run();
		// Prepare gives this worker thread a message queue before the task executes, and loop then
		// keeps the thread processing it.
		Looper.prepare();
		new UpdateCheckTask(this, UpdateAppManager.appContext,
				manager.needToast).execute();
		Looper.loop();
	}

}
