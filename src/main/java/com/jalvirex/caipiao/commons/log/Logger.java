/*
 * Static wrappers over android.util.Log that write every message under one tag, at debug, info or
 * error level.
 */
package com.jalvirex.caipiao.commons.log;

import android.util.Log;

/**
 * 日志工具。log 接收格式串与参数（String.format）；没有参数时消息原样输出。
 */
public class Logger {

    public static final String TAG = "caipiao";

    private static String text(String format, Object... args) {
        // With no arguments, String.format is skipped, so a message such as "100%" is logged as it
        // is instead of throwing. A null format with no arguments is logged as "null".
        return args == null || args.length == 0 ? String.valueOf(format) : String.format(format, args);
    }

    public static void log(String format, Object... args) {
        Log.d(TAG, text(format, args));
    }

    public static void info(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void logException(Throwable e) {
        Log.e(TAG, String.valueOf(e.getMessage()), e);
    }
}
