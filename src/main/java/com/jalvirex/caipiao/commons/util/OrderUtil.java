/*
 * Builds share text for a lottery order from its description, amount and status. The context
 * parameters are not used.
 */
package com.jalvirex.caipiao.commons.util;

import android.content.Context;

import com.jalvirex.caipiao.response.MyLotteryResponse;

/**
 * 订单分享用的标题与描述
 */
public class OrderUtil {

    /** 订单的玩法描述，没有时用“我的彩票订单” */
    public static String getTitle(Context context, MyLotteryResponse.OrderLotteryInfo order) {
        return order.description == null || order.description.length() == 0 ? "我的彩票订单" : order.description;
    }

    /** 例如 "方案金额10元，已中奖" */
    public static String getDescription(Context context, MyLotteryResponse.OrderLotteryInfo order) {
        String text = "方案金额" + order.amount + "元";
        // An empty or null status leaves only the amount, for example "方案金额10元".
        return order.show_status == null || order.show_status.length() == 0 ? text : text + "，" + order.show_status;
    }
}
