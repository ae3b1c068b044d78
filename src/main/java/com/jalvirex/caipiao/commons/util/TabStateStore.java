package com.jalvirex.caipiao.commons.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Page refresh state shared by the screens and the push service.
 * Page ids: main tabs 0-4 (1 is the results tab), 11 match detail, 12 news, 13 situation, 14 data,
 * 15 analysis, 16 odds, 20 room. A page's state is 0 when it missed pushes (the push service stopped,
 * or the app went to the background on it) and 1 once it reloaded.
 */
public class TabStateStore {

    /** The page on screen now, -1 while none is; the push service reads it on reconnecting. */
    public static int currentTab = -1;

    private static final Map<Integer, Integer> states = new HashMap<Integer, Integer>();
    /** Set when any page is marked 0, cleared by the page that reloads. */
    private static boolean pendingTabs = false;
    /** The page that was showing when the app went to the background. */
    private static int stoppedPage = -1;
    /** The main tab last chosen. */
    private static int mainTab = 0;
    private static boolean foreground = false;
    private static boolean enteredBackground = false;

    /** True when the page missed pushes and has not reloaded since. */
    public static boolean needsRefresh(int page) {
        Integer state = states.get(page);
        return state != null && state == 0;
    }

    public static void setState(int page, int state) {
        states.put(page, state);
        if (state == 0) {
            pendingTabs = true;
        }
    }

    /** Called when the app goes to the background on this page: it reloads when shown again. */
    public static void markStopped(int page) {
        stoppedPage = page;
        setState(page, 0);
    }

    public static int getStoppedPage() {
        return stoppedPage;
    }

    public static boolean hasPendingTabs() {
        return pendingTabs;
    }

    public static void setPendingTabs(boolean pending) {
        pendingTabs = pending;
    }

    public static void setTab(int tab) {
        mainTab = tab;
    }

    /** Score sounds play while the results tab is the chosen main tab. */
    public static boolean isSoundEnabled() {
        return mainTab == 1;
    }

    public static boolean isForeground() {
        return foreground;
    }

    public static void setForeground(boolean isForeground) {
        foreground = isForeground;
    }

    public static void setEnteredBackground(boolean entered) {
        enteredBackground = entered;
    }
}
