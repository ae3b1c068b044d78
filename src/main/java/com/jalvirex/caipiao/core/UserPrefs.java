/*
 * Static accessors over the PrefStore key-value store for the signed-in user's profile, session
 * credentials, login flag, push server address, prompt toggles and an identity-card number. Login
 * state is an int: 1 means logged in, 0 is written by clearUserData, and -1 is the default when it
 * was never set. saveUserInfo and getUserInfo are a matching write/read pair over the same keys.
 * clearUserData blanks the profile and credential strings and then wipes the separate cookie
 * preferences file.
 */
package com.jalvirex.caipiao.core;

import android.content.Context;
import android.text.TextUtils;

import com.jalvirex.caipiao.commons.logging.AppLogger;
import com.jalvirex.caipiao.commons.util.PrefStore;
import com.jalvirex.caipiao.entity.UserInfo;

import java.util.HashMap;
import java.util.Map;

public class UserPrefs {
	public static final String KEY_USER_ID = "user_id";
	private static final String KEY_AVAILABLE_SCORE = "available_score";
	private static final String KEY_USER_NAME = "user_name";
	private static final String KEY_USER_PHOTO = "user_photo";
	private static final String KEY_USER_TOTAL_MONEY = "user_total_money";
	private static final String KEY_USER_RED_PACKET = "user_red_packet";
	private static final String KEY_USER_TOKEN = "user_token";
	protected static final String KEY_USER_KEY = "user_key";
	protected static final String KEY_PHP_SESSION_ID = "PHPSESSID";
	protected static final String KEY_USER_LOGIN_STATE = "login_state";
	private static final String TOKEN = "token";
	private static final String IDENTITY_CARD = "identity_card";

	public static int getIdentityCard() {
		return PrefStore.getInt(IDENTITY_CARD, 0);
	}
	
	public static void setIdentityCard(int identityCard) {
		PrefStore.putInt(IDENTITY_CARD, identityCard);
	}
	
	public static void saveUserInfo(UserInfo userInfo) {
		Map<String, String> values = new HashMap<String, String>();
		values.put(KEY_USER_ID, userInfo.uid);
		values.put(KEY_USER_NAME, userInfo.nick_name);
		values.put(KEY_USER_PHOTO, userInfo.avatar);
		values.put(KEY_USER_TOTAL_MONEY, userInfo.master_balance);
		values.put(KEY_USER_RED_PACKET, userInfo.slave_balance);
		values.put(KEY_AVAILABLE_SCORE, userInfo.available_score);
		// The int level is turned into a string so it fits the string map; getUserInfo parses it
		// back.
		values.put("level", userInfo.level+"");
		PrefStore.putAll(values);
	}

	/**
	 *保存推送地址
	 * @param pushAddress "ip:port"
	 */
	public static void savePublishAddress(String pushAddress) {
		String[] split = pushAddress.split(":");
		PrefStore.putString("publish_ip", split[0]);
		PrefStore.putInt("publish_post", Integer.parseInt(split[1]));
	}

	public static void setMainPrompt(boolean isChecked) {
		PrefStore.putBoolean("main_prompt", isChecked);
	}
	
	public static String getPublishIp(){
		return  PrefStore.getString("publish_ip");
	}

	public static void setToken(String token) {
		PrefStore.putString(TOKEN, token);
	}

	public static void setOddPrompt(boolean isChecked) {
		PrefStore.putBoolean("odd_prompt", isChecked);
	}

	public static int getPublishPort(){
		// The port is stored under the key "publish_post"; 1885 is returned when no address has
		// been saved.
		return  PrefStore.getInt("publish_post",1885);
	}
	public static boolean isLoggedIn() {
		// Both 0 (logged out) and -1 (never set) read as not logged in.
		return PrefStore.getInt(KEY_USER_LOGIN_STATE, -1) == 1;
	}

	public static void updateLoginState() {
		// Sets the flag only when both token and key are non-empty; otherwise the stored state is
		// left unchanged.
		if (TextUtils.isEmpty(getUserToken())
				|| TextUtils.isEmpty(getUserKey())) {
			return;
		}
		PrefStore.putInt(KEY_USER_LOGIN_STATE, 1);
	}

	public static void clearUserData() {

		// Writing 0 instead of removing the key keeps "logged out" distinct from the -1 "never
		// set" default.
		PrefStore.putInt(KEY_USER_LOGIN_STATE, 0);
		Map<String, String> values = new HashMap<String, String>();
		values.put(KEY_USER_ID, "");
		values.put(KEY_USER_NAME, "");
		values.put(KEY_USER_KEY, "");
		values.put(KEY_USER_PHOTO, "");
		values.put(KEY_USER_TOTAL_MONEY, "");
		values.put(KEY_USER_RED_PACKET, "");
		values.put(KEY_USER_TOKEN, "");
		values.put(KEY_PHP_SESSION_ID, "");
		PrefStore.putAll(values);

		AppLogger.log("", PrefStore.getString(KEY_USER_NAME));
		// Clears every entry of the "HttpClient_cookies" preferences file; commit writes
		// synchronously, so the cookies are gone before this method returns.
		XSHApplication.instance.getSharedPreferences("HttpClient_cookies",
				Context.MODE_PRIVATE).edit().clear().commit();
	}

	public static UserInfo getUserInfo() {
		UserInfo user = new UserInfo();
		user.uid = PrefStore.getString(KEY_USER_ID);
		user.nick_name = PrefStore.getString(KEY_USER_NAME);
		user.avatar = PrefStore.getString(KEY_USER_PHOTO);
		user.master_balance = PrefStore.getString(KEY_USER_TOTAL_MONEY);
		user.slave_balance = PrefStore.getString(KEY_USER_RED_PACKET);
		user.available_score = PrefStore.getString(KEY_AVAILABLE_SCORE);
		// A missing or empty level reads as 0; any other non-numeric text makes parseInt throw.
		if (PrefStore.getString("level") == null
				|| "".equals(PrefStore.getString("level"))) {
			user.level = 0;
		} else {
			user.level = Integer.parseInt(PrefStore.getString("level"));
		}
		return user;
	}

	public static String getToken() {
		return PrefStore.getString(TOKEN);
	}
	
	public static String getUserId() {
		return PrefStore.getString(KEY_USER_ID);
	}

	public static String getPhpSessionId() {
		return PrefStore.getString(KEY_PHP_SESSION_ID);
	}

	public static String getUserKey() {
		return PrefStore.getString(KEY_USER_KEY);
	}

	public static String getUserToken() {
		return PrefStore.getString(KEY_USER_TOKEN);
	}

	public static boolean isMainPrompt() {
		return PrefStore.getBoolean("main_prompt", false);
	}

	public static boolean isOddPrompt() {
		return PrefStore.getBoolean("odd_prompt", false);
	}
}
