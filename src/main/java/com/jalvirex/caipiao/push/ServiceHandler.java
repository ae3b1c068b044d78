/*
 * Handler bound to the given looper; for message code 1 it shows a toast dialog with duration
 * argument 5000, built from the match details stored on the owning Pushservice.
 */
package com.jalvirex.caipiao.push;

import android.os.Handler;
import android.os.Looper;

import com.jalvirex.caipiao.commons.util.ToastDialogHelper;

/**
 * 收到what为1的消息时显示提示的处理器
 * 
 */
class ServiceHandler extends Handler {
	
	final Pushservice owner;
	
	ServiceHandler(Pushservice owner, Looper looper) {
		super(looper);
		this.owner = owner;
	}
	
	@Override
	public void handleMessage(android.os.Message msg) {
		super.handleMessage(msg);
		
		switch (msg.what) {
		
			// The owner's fields are read when the message is handled, not when it is sent, so
			// values changed in between are the ones shown.
			case 1:
				// 生成提示
				ToastDialogHelper.show(owner, 5000, owner.notifyType, owner.notifyTitle, owner.eventNo,
						owner.startTime, owner.teamName, owner.homeName, owner.homeGoals, owner.awayName,
						owner.awayGoals, owner.homeHighlight, owner.awayHighlight);
				break;
		
		}
	}
	
}
