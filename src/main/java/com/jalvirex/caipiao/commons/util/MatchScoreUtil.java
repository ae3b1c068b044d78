package com.jalvirex.caipiao.commons.util;

/**
 * Another name of {@link LiveMatchUtil}; its static methods are reached through this name.
 */
public class MatchScoreUtil extends LiveMatchUtil {
}
