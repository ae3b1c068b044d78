/*
 * On a successful unified-order reply, records the trade number on the pay entry activity, copies
 * the server's payment and signature fields into a WeChat PayReq, and sends it through the
 * activity's API.
 */
package com.jalvirex.caipiao.wxapi;

import android.content.Context;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.jalvirex.caipiao.response.WXUnifiedorderResponse;
import com.jalvirex.caipiao.task.WeixinPayTask;

class UnifiedOrderTask extends WeixinPayTask
{
	final WXPayEntryActivity activity;

	UnifiedOrderTask(WXPayEntryActivity wxpayentryactivity,
			Context context, boolean showNoNetToast, String orderId, String amount)
	{
		super(context, showNoNetToast, orderId, amount);
		activity = wxpayentryactivity;
	}

	protected void onSuccess(WXUnifiedorderResponse data)
	{
        // A null reply or a non-zero code sends no request and leaves tradeNo unchanged.
        if(data!=null && data.code == 0) 
        {
        	activity.tradeNo = data.data.trade_no;
            PayReq req = new PayReq();
            req.appId = "YOUR_WEIXIN_PAY_APP_ID";
            req.partnerId = data.data.partnerid;
            req.prepayId = data.data.prepayid;
            req.packageValue = data.data.packagevalue;
            req.nonceStr = data.data.noncestr;
            req.timeStamp = data.data.timestamp;
            req.sign = data.data.sign;
            activity.api.sendReq(req);
        }
	}
}
