/*
 * Handler tied to the pay entry activity; handleMessage switches on msg.what, but every value
 * falls to an empty default.
 */
package com.jalvirex.caipiao.wxapi;

import android.os.Handler;
import android.os.Message;

class PayResultHandler extends Handler {
	final WXPayEntryActivity activity; 
	PayResultHandler(WXPayEntryActivity wxpayentryactivity) {
		this.activity = wxpayentryactivity;
	}	
	public void handleMessage(Message msg) 
	{
		switch (msg.what)
		{
			default:
				break;
		}
		return ;
	}
}
