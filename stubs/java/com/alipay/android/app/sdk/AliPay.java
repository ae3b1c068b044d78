// Stand-in for the old Alipay SDK's payment entry (a payment host that is not here): no Alipay app
// or gateway can be reached, so every payment answers unpaid, as a user cancel (resultStatus 6001).
package com.alipay.android.app.sdk;

import android.app.Activity;
import android.os.Handler;

public class AliPay {
	private final Activity activity;
	private final Handler handler;

	public AliPay(Activity activity, Handler handler) {
		this.activity = activity;
		this.handler = handler;
	}

	/** Answers in the SDK's result form: resultStatus={code};memo={text};result={signed order}. */
	public String pay(String orderInfo) {
		return "resultStatus={6001};memo={用户中途取消};result={}";
	}
}
