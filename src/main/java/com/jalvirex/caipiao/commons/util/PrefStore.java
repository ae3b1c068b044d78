/*
 * A static facade over the PrefStore2 wrapper for the file "xsh_prefs", bound to
 * XSHApplication.instance. Each call looks the store up again through PrefStore2.getInstance,
 * which returns the cached wrapper unless the application context changed. The typed putters all
 * go through PrefStore2.put, which picks the stored type from the boxed value.
 */
package com.jalvirex.caipiao.commons.util;

import com.jalvirex.caipiao.core.XSHApplication;

import java.util.Map;

/**
 * The app's main preferences (user session, update state, configuration), as static calls.
 */
public class PrefStore {

    private static final String NAME = "xsh_prefs";

    private static PrefStore2 store() {
        // XSHApplication.instance must be set before any method of this class runs.
        return PrefStore2.getInstance(XSHApplication.instance, NAME);
    }

    /** "" when the key is missing */
    public static String getString(String key) {
        return store().getString(key, "");
    }

    public static String getString(String key, String defValue) {
        return store().getString(key, defValue);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return store().getBoolean(key, defValue);
    }

    public static int getInt(String key, int defValue) {
        return store().getInt(key, defValue);
    }

    public static long getLong(String key, long defValue) {
        return store().getLong(key, defValue);
    }

    public static void put(String key, Object value) {
        store().put(key, value);
    }

    public static void putString(String key, String value) {
        // A null value reaches SharedPreferences.Editor.putString as null, which removes the key.
        put(key, value);
    }

    public static void putBoolean(String key, boolean value) {
        put(key, value);
    }

    public static void putInt(String key, int value) {
        put(key, value);
    }

    public static void putLong(String key, long value) {
        put(key, value);
    }

    public static void putAll(Map<String, ?> values) {
        store().putAll(values);
    }
}
