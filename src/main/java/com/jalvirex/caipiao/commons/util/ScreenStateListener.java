package com.jalvirex.caipiao.commons.util;

/**
 * Told when the screen turns on or off (see ScreenStateMonitor).
 */
public interface ScreenStateListener {

    void onScreenOn();

    void onScreenOff();
}
