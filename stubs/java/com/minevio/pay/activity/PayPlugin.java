// Stand-in for the com.minevio.pay plugin's entry (a payment host that is not here): WeChat pay
// cannot be reached, so the payment comes back cancelled to the activity that handles WeChat answers.
package com.minevio.pay.activity;

import android.app.Activity;

import com.minevio.pay.model.b;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class PayPlugin {

	public static void a(final Activity activity, b payInfo) {
		if (!(activity instanceof IWXAPIEventHandler)) {
			return;
		}
		final PayResp resp = new PayResp();
		resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				((IWXAPIEventHandler) activity).onResp(resp);
			}
		});
	}
}
