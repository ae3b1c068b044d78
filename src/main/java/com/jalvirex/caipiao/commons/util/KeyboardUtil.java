/*
 * Hides or shows the soft keyboard through InputMethodManager.
 */
package com.jalvirex.caipiao.commons.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * @Description:  键盘处理工具
 */
public class KeyboardUtil {

    public static void toggleKeyboard(Activity activity, View view, boolean shown) {
        if (!shown) {
            InputMethodManager imm = (InputMethodManager) activity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hiding needs a focused view in the activity; with none, nothing happens.
            if (activity.getCurrentFocus() != null) {
                imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        if (shown) {
            InputMethodManager imm = (InputMethodManager) view.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            // toggleSoftInput flips the current state rather than forcing the keyboard open, and
            // view is used only for its context.
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
