/*
 * Holds one global, mutable on/off switch, which is off until some code sets it.
 */
package com.jalvirex.caipiao.commons.util;

public class RuntimeFlags {
    public static boolean enabled = false;
}
