// Stand-in for the UnionPay SDK's payment screen (a payment host that is not here; the in-tree
// SDK screen stays out of the build): no payment can be made, so it answers pay_result=cancel at once.
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public final class PayActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent data = new Intent();
		data.putExtra("pay_result", "cancel");
		setResult(RESULT_OK, data);
		finish();
	}
}
