/*
 * Turns a focus-list response into one comma-joined string of the mids whose follow status is "1".
 * It stores that string under "mid" in the owner's focus preferences and then broadcasts the
 * owner's receiver intent, even when the list was empty.
 */
package com.jalvirex.caipiao.push;

import android.content.Context;

import com.jalvirex.caipiao.response.FocusResponse;
import com.jalvirex.caipiao.task.FocusListTask;

/**
 * FocusResponseCallback 保存已关注对阵的mid并发送广播。
 *
 */
class FocusResponseCallback extends FocusListTask {
	
	final Pushservice owner;
	
	FocusResponseCallback(Pushservice owner, Context context, boolean isServerPage) {
		super(context, isServerPage);
		this.owner = owner;
	}
	
	@Override
	protected void onSuccess(FocusResponse response) {
		// Each match adds a leading comma, so mids 12 and 34 give ",12,34". An empty list skips
		// the write and keeps the stored value.
		String mid = "";
		if (response.data.size() != 0) {
			for (int i = 0; i < response.data.size(); i++) {
				// 拼接关注状态为"1"的mid，以逗号分隔
				if (response.data.get(i).getFollow_status() != null
						&& "1".equals(response.data.get(i).getFollow_status())) {
					mid = mid + "," + response.data.get(i).getMid();
				}
			}
			owner.prefsEditor = owner.focusPrefs.edit();
			owner.prefsEditor.putString("mid", mid);
			owner.prefsEditor.commit();
		}
		
		// 发送广播
		owner.sendBroadcast(owner.receiverIntent);
	}
	
}
