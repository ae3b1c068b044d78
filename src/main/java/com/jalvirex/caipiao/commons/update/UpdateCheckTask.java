/*
 * Runs the server update check as an AboutUpdateTask and hands a successful result back to the
 * UpdateCheckThread that created it.
 */
package com.jalvirex.caipiao.commons.update;

import android.content.Context;

import com.jalvirex.caipiao.R;
import com.jalvirex.caipiao.task.AboutUpdateTask;
import com.jalvirex.caipiao.response.UpdateResponse;

/**
 * 检测更新异步任务
 * 
 */
class UpdateCheckTask extends AboutUpdateTask {

	final UpdateCheckThread checkThread;

	UpdateCheckTask(UpdateCheckThread checkThread, Context context,
			boolean showToastMsg) {
		super(true, context, showToastMsg);
		this.checkThread = checkThread;
	}

	@Override
	protected void onSuccess(UpdateResponse updateResponse) {
		// A null response counts as no update: the newest-version toast is shown if the manager's
		// needToast flag allows it.
		if (updateResponse != null) {
			checkThread.handleResponse(updateResponse);
		} else {
			checkThread.manager.showToastResource(R.string.newestversion,
					checkThread.manager.needToast);
		}
	}

}
