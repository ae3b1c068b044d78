package com.jalvirex.caipiao.wxapi;

import android.content.Context;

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
        // Only code 0 builds a request. A null or failed response does nothing, so tradeNo stays
        // unset.
        if(data!=null && data.code == 0) 
        {
        	// tradeNo is stored before sending, so the response callback checks this trade.
        	activity.tradeNo = data.data.trade_no;
            com.tencent.b.b.g.a req = new com.tencent.b.b.g.a();
            req.c = "YOUR_WEIXIN_PAY_APP_ID";
            req.d = data.data.partnerid;
            req.e = data.data.prepayid;
            req.h = data.data.packagevalue;
            req.f = data.data.noncestr;
            req.g = data.data.timestamp;
            req.i = data.data.sign;
            activity.api.a(req);
        }
	}
}
