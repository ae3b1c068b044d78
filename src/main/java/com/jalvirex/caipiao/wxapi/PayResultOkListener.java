/*
 * Dialog button listener for the WeChat entry activity; a click only dismisses the dialog it came
 * from.
 */
package com.jalvirex.caipiao.wxapi;

import android.content.DialogInterface;

class PayResultOkListener implements DialogInterface.OnClickListener {
	
	final WXEntryActivity activity;

	PayResultOkListener(WXEntryActivity wxentryactivity)
	{
		activity = wxentryactivity;
	}

	public void onClick(DialogInterface dialog, int which)
    {
    	dialog.dismiss();
    }
}
