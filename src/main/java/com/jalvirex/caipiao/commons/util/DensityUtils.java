/*
 * Converts dp lengths to whole pixels.
 */
package com.jalvirex.caipiao.commons.util;

import android.content.Context;

/**
 * dp 转像素
 */
public class DensityUtils {

    public static int dpToPx(float dp, Context context) {
        // Adding 0.5 rounds to the nearest pixel: 3dp at density 1.5 is 4.5, which becomes 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
