// Stand-in for the UnionPay SDK's obfuscated payment entry (a payment host that is not here): the
// same call as UPPayAssistEx.startPayByJAR.
package com.unionpay;

import android.content.Context;

public class a {
	public static int a(Context context, Class<?> payActivity, String spId, String sysProvider, String tn,
			String mode) {
		return UPPayAssistEx.startPayByJAR(context, payActivity, spId, sysProvider, tn, mode);
	}
}
