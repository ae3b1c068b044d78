package com.jalvirex.caipiao.commons.logging;

import com.jalvirex.caipiao.commons.log.Logger;

/**
 * Logs a message under a tag prefix, through {@link Logger}.
 */
public class AppLogger {

    public static void log(String tag, String message) {
        Logger.log("%s %s", tag, message);
    }
}
