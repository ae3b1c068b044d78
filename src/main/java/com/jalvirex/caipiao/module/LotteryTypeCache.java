/*
 * Caches lottery sub-types in the com_lottery_type_android preferences file as numbered strings.
 * saveSubTypes keeps only supported types and writes each one as name&type&sort&hidden under keys
 * "1" to "count", together with the count and the save time. loadSubTypes reads those keys back
 * and drops entries marked hidden.
 */
package com.jalvirex.caipiao.module;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalvirex.caipiao.entity.LotteryTypeEntity;

import java.util.ArrayList;

/**
 * 彩种类型缓存
 */
public class LotteryTypeCache {

    public static void saveSubTypes(Context context, ArrayList<LotteryTypeEntity.SubType> subTypes) {
        if (context == null || subTypes == null) return;
        SharedPreferences sharedPref = context.getSharedPreferences("com_lottery_type_android",
                Context.MODE_APPEND);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putLong("expires_in_b", System.currentTimeMillis());
        int count = 0;
        for (int i = 0; i < subTypes.size(); i++) {
            /**判断是否支持该彩种 */
            if (isSupportedSubType(subTypes.get(i).lottery_sub_type)) {
                // The key counts only kept entries, so keys stay consecutive from 1 even when
                // unsupported types are skipped.
                count++;
            } else {
                continue;
            }
            LotteryTypeEntity.SubType subType = subTypes.get(i);
            System.out.println(subType.hidden + "--" + subType.lottery_sub_name + "--" + subType.lottery_sub_type);
            // For example, name "A", type "203", sort "2" and hidden "0" are stored as
            // "A&203&2&0".
            editor.putString(count + "", new StringBuilder().append(subType.lottery_sub_name).append(
                    "&").append(subType.lottery_sub_type).append("&").append(subType.lottery_sub_sort).append("&").append(subType.hidden).toString());
        }
        // Keys above the new count that remain from an earlier save are not removed, but they are
        // never read, because loading stops at count.
        editor.putInt("count", count);
        editor.commit();
    }

    /**
     * 是否为支持的彩种类型编号
     */
    public static boolean isSupportedSubType(String lottery_sub_type) {
        // lottery_sub_type must be a decimal integer string; anything else makes Integer.parseInt
        // throw NumberFormatException.
        if (206 == Integer.parseInt(lottery_sub_type) || 203 == Integer.parseInt(lottery_sub_type) || 204 == Integer.parseInt(lottery_sub_type) || 205 == Integer.parseInt(lottery_sub_type)
                || 208 == Integer.parseInt(lottery_sub_type) || 210 == Integer.parseInt(lottery_sub_type) || 301 == Integer.parseInt(lottery_sub_type)
                || 401 == Integer.parseInt(lottery_sub_type) || 403 == Integer.parseInt(lottery_sub_type) || 402 == Integer.parseInt(lottery_sub_type)) {
            return true;
        }
        return false;
    }

    public static ArrayList<LotteryTypeEntity.SubType> loadSubTypes(Context context) {
        ArrayList<LotteryTypeEntity.SubType> subTypes = null;
        if (context == null) return subTypes;
        SharedPreferences sharedPref = context.getSharedPreferences("com_lottery_type_android",
                Context.MODE_APPEND);
        int count = sharedPref.getInt("count", 0);
        // With no saved entries the method returns null rather than an empty list.
        if (count == 0) return null;
        subTypes = new ArrayList<LotteryTypeEntity.SubType>();
        for (int i = 1; i <= count; i++) {
            String value = sharedPref.getString(i + "", null);
            if (value == null) continue;
            // The -1 limit keeps trailing empty fields, so an empty hidden value still yields four
            // elements.
            String[] values = value.split("&", -1);
            LotteryTypeEntity.SubType subType = new LotteryTypeEntity.SubType();
            subType.lottery_sub_name = values[0];
            subType.lottery_sub_type = values[1];
            subType.lottery_sub_sort = values[2];
            subType.hidden = values[3];

            // Only the value "1" hides an entry; an empty value or any other value is kept.
            if (!subType.hidden.equals("1")) {
                subTypes.add(subType);
            }
        }
        return subTypes;
    }

}
