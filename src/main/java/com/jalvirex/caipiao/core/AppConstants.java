/*
 * Bet option codes, one array per play. An option's index in its array is its position in the odds
 * strings and option bits, so inserting or moving a code shifts every lookup that uses these
 * arrays.
 */
package com.jalvirex.caipiao.core;

/**
 * 投注选项的代号表，顺序与赔率字符串和选项位一致
 */
public class AppConstants {

	/**
	 * 半全场：胜胜、胜平、胜负、平胜、平平、平负、负胜、负平、负负
	 */
	public static final String[] HALF_OPTIONS = { "33", "31", "30", "13",
			"11", "10", "03", "01", "00" };

	/**
	 * 比分胜：1:0 ... 5:2，胜其他
	 */
	public static final String[] SCORE_WIN_OPTIONS = { "10", "20", "21", "30",
			"31", "32", "40", "41", "42", "50", "51", "52", "90" };

	/**
	 * 比分平：0:0 ... 3:3，平其他
	 */
	public static final String[] SCORE_DRAW_OPTIONS = { "00", "11", "22", "33",
			"99" };

	/**
	 * 比分负：0:1 ... 2:5，负其他
	 */
	public static final String[] SCORE_LOSE_OPTIONS = { "01", "02", "12", "03",
			"13", "23", "04", "14", "24", "05", "15", "25", "09" };

	/**
	 * 胜分差：主胜 1-6 档为 "1"-"6"，客胜 1-6 档为 "7"-"12"
	 */
	public static final String[] SFC_OPTIONS = { "1", "2", "3", "4", "5", "6",
			"7", "8", "9", "10", "11", "12" };

	/**
	 * Reads XSHApplication.isDebugMode on each call, so a later change to that flag is seen.
	 */
	public static boolean isTestVersion() {
		return XSHApplication.isDebugMode;
	}
}
