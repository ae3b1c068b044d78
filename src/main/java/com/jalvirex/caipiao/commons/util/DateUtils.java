package com.jalvirex.caipiao.commons.util;

/**
 * The older name of {@link TimeFormatter}; its static methods are reached through this name.
 */
public class DateUtils extends TimeFormatter {
}
