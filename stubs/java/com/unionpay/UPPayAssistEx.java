// Stand-in for the UnionPay SDK's payment entry (a payment host that is not here): it opens the
// payment screen the app names, which answers pay_result=cancel.
package com.unionpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class UPPayAssistEx {
	/** The request code under which the result comes back to the calling activity. */
	static final int REQUEST_CODE = 10;

	public static int startPayByJAR(Context context, Class<?> payActivity, String spId, String sysProvider,
			String tn, String mode) {
		Intent intent = new Intent(context, payActivity);
		intent.putExtra("tn", tn);
		intent.putExtra("mode", mode);
		if (context instanceof Activity) {
			((Activity) context).startActivityForResult(intent, REQUEST_CODE);
		} else {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
		return 0;
	}
}
