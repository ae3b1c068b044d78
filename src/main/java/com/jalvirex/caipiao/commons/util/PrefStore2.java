/*
 * Caches one wrapper per SharedPreferences file name in a static map and offers typed reads plus a
 * put that picks the storage type from the value's runtime class. getInstance is synchronized and
 * builds a new wrapper when it is given a different application context. Writes use apply, so the
 * in-memory values change at once and the disk write happens asynchronously.
 */
package com.jalvirex.caipiao.commons.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * A SharedPreferences file, one instance per file name.
 */
public class PrefStore2 {

    /** The file of the new-message flags and the last win message */
    public static final String PREFS_NAME = "xsh_flags";

    /**
     * Keyed by file name and accessed only inside the synchronized getInstance.
     */
    private static final Map<String, PrefStore2> instances = new HashMap<String, PrefStore2>();

    private final Context appContext;
    private final SharedPreferences prefs;

    private PrefStore2(Context context, String name) {
        // The static cache holds the application context rather than the caller's context, so it
        // doesn't keep an Activity alive.
        appContext = context.getApplicationContext();
        prefs = appContext.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static synchronized PrefStore2 getInstance(Context context, String name) {
        PrefStore2 store = instances.get(name);
        // The contexts are compared by identity; a different application context replaces the
        // cached wrapper.
        if (store == null || store.appContext != context.getApplicationContext()) {
            store = new PrefStore2(context, name);
            instances.put(name, store);
        }
        return store;
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    /** Stores a Boolean, Integer, Long or Float as such, anything else as its text */
    public void put(String key, Object value) {
        SharedPreferences.Editor editor = prefs.edit();
        // A value must be read back with the matching getter: an Integer stored here makes getLong
        // throw ClassCastException.
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // Other types are stored as text, so a Double 1.5 becomes "1.5". A null value removes
            // the key.
            editor.putString(key, value == null ? null : value.toString());
        }
        editor.apply();
    }

    public void putString(String key, String value) {
        put(key, value);
    }

    /**
     * Each entry goes through put with its own editor, so a map of n entries triggers n apply
     * calls.
     */
    public void putAll(Map<String, ?> values) {
        for (Map.Entry<String, ?> entry : values.entrySet()) {
            put(entry.getKey(), entry.getValue());
        }
    }
}
