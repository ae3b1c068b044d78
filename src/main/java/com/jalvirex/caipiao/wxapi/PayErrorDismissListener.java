/*
 * Dialog button listener for the pay entry screen: pressing the button just dismisses its dialog,
 * with no further action.
 */
package com.jalvirex.caipiao.wxapi;

import android.content.DialogInterface;

class PayErrorDismissListener implements DialogInterface.OnClickListener {
	final WXPayEntryActivity activity;
	
	PayErrorDismissListener(WXPayEntryActivity wxpayentryactivity)
	{
		activity = wxpayentryactivity;
	}

	public void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
	}	
}
