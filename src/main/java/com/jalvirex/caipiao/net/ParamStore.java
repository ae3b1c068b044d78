/*
 * Holds string key/value pairs in one static map; put overwrites an existing key.
 */
package com.jalvirex.caipiao.net;

import java.util.HashMap;
import java.util.Map;

public class ParamStore {
    private static Map<String, String> values = new HashMap<String, String>();

    public static void put(String key, String value) {
        values.put(key, value);
    }
}
