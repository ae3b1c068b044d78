/*
 * A payment activity that loads the native library entryex when the class loads. c() creates a new
 * UPPayEngine and keeps it, onDestroy shuts that engine down, and b(int) supplies an au instance
 * for ID 1.
 */
package com.unionpay.uppay;

import com.unionpay.mobile.android.nocard.a.ab;
import com.unionpay.mobile.android.nocard.a.au;
import com.unionpay.mobile.android.nocard.utils.UPPayEngine;
import com.unionpay.mobile.android.plugin.BaseActivity;

public final class PayActivity extends BaseActivity {

	static {
		System.loadLibrary("entryex");
	}

	private UPPayEngine c;

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Depends on c() having created the engine. The reference is dropped after shutdown.
		c.c();

		c = null;
	}

	@Override
	public ab b(int id) {
		if (id == 1)
			return new au(this);

		// Any ID other than 1 yields null.
		return null;
	}

	@Override
	public UPPayEngine c() {
		c = new UPPayEngine(this);

		return c;
	}

}
