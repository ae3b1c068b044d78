/*
 * Forwards screen-on and screen-off broadcasts to one ScreenStateListener through a
 * BroadcastReceiver registered on the given context. register must come before unregister, and the
 * listener field also marks whether the receiver is registered.
 */
package com.jalvirex.caipiao.commons.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 监听屏幕点亮与熄灭
 */
public class ScreenStateMonitor {

    private final Context context;

    /**
     * Set by register and cleared by unregister, which checks it to see whether the receiver was
     * registered.
     */
    private ScreenStateListener listener;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                listener.onScreenOn();
            } else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                listener.onScreenOff();
            }
        }
    };

    public ScreenStateMonitor(Context context) {
        this.context = context;
    }

    public void register(ScreenStateListener listener) {
        this.listener = listener;
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        context.registerReceiver(receiver, filter);
    }

    /** Does nothing when register was never called */
    public void unregister() {
        if (listener != null) {
            context.unregisterReceiver(receiver);
            // Clearing the listener makes a second unregister do nothing, rather than unregister a
            // receiver that is no longer registered.
            listener = null;
        }
    }
}
