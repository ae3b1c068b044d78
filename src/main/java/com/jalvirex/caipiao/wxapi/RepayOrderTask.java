/*
 * Turns the server's reply to an order re-pay request into actions on the WeChat entry activity: a
 * recharge prompt, a success toast followed by a return to the main screen, or a warning message.
 */
package com.jalvirex.caipiao.wxapi;

import android.content.Context;

import com.jalvirex.caipiao.response.OrderPayResponse;
import com.jalvirex.caipiao.task.OrderRePayTask;

class RepayOrderTask extends OrderRePayTask
{
	final WXEntryActivity activity;

	RepayOrderTask(WXEntryActivity wxentryactivity, Context context)
	{
		super(context);
		activity = wxentryactivity;
	}

	protected void onSuccess(OrderPayResponse data)
    {
        switch (data.code)
        {
            // Reads only the first data entry and parses its recharge_amount as a float, so a
            // non-numeric amount throws NumberFormatException.
            case 601:
                activity.orderId = data.data.get(0).order_id;
                activity.showRechargeDialog(data.message, Float.parseFloat(data.data.get(0).recharge_amount));
                break;
            case 0:
                activity.orderChanged = true;
                activity.showToast("下单成功");
                activity.goToMainActivity();
                break;                
            default:
                activity.orderChanged = true;
                activity.showWarning(data.message);
                break;
        }
    }

	protected void showMessage(String msg)
    {
        activity.showWarning(msg);
    }
}
