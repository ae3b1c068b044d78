/*
 * A static map from sound resource id to StampedFlag, guarded by the class lock. contains reads it
 * and put writes it.
 */
package com.jalvirex.caipiao.commons.util;

import java.util.HashMap;
import java.util.Map;

/**
 * 最近播放过的提示音（按声音资源 id），防止同一提示音在5秒内重复播放
 */
public class PlayedSoundStore {

    private static final long RECENT_MILLIS = 5000;

    private static final Map<Integer, StampedFlag> played = new HashMap<Integer, StampedFlag>();

    public static synchronized boolean contains(int soundId) {
        StampedFlag flag = played.get(soundId);
        // A sound counts as recent only if its flag is enabled and was stamped less than 5 seconds
        // ago. Entries are never removed; they just age out of the window.
        return flag != null && flag.enabled && System.currentTimeMillis() - flag.timestamp < RECENT_MILLIS;
    }

    public static synchronized void put(int soundId, StampedFlag flag) {
        played.put(soundId, flag);
    }
}
