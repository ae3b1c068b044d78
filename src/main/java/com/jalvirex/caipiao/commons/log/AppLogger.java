package com.jalvirex.caipiao.commons.log;

/**
 * Another name of {@link Logger}; its static methods are reached through this name.
 */
public class AppLogger extends Logger {
}
