package com.jalvirex.caipiao.commons.util;

/**
 * The older name of {@link PrefStore} (the same file and keys); its static methods are reached
 * through this name.
 */
public class PreferenceUtil extends PrefStore {
}
