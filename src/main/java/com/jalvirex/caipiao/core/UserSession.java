package com.jalvirex.caipiao.core;

import com.jalvirex.caipiao.commons.util.PrefStore;
import com.jalvirex.caipiao.entity.UserInfo;

/**
 * The login session: UserPrefs' store under the names its callers use, plus the session itself
 * (login state, PHPSESSID, push server address and the one-time prompts).
 */
public class UserSession extends UserPrefs {

	public static boolean isLogin() {
		return isLoggedIn();
	}

	public static UserInfo getUser() {
		return getUserInfo();
	}

	public static UserInfo getCurrentUser() {
		return getUserInfo();
	}

	public static String getUid() {
		return getUserId();
	}

	public static void saveUser(UserInfo userInfo) {
		saveUserInfo(userInfo);
	}

	public static void setUserInfo(UserInfo userInfo) {
		saveUserInfo(userInfo);
	}

	public static void setUser(UserInfo userInfo) {
		saveUserInfo(userInfo);
	}

	public static void saveAccessToken(String token) {
		setToken(token);
	}

	public static void setIdentityStatus(int status) {
		setIdentityCard(status);
	}

	/**
	 * After a login or a registration: keeps the PHPSESSID cookie the server set as the session id
	 * that signs requests, and marks the user logged in.
	 */
	public static void saveSession() {
		String sessionId = "";
		for (org.apache.http.cookie.Cookie cookie : com.a.a.a_2.a().b().getCookies()) {
			if (KEY_PHP_SESSION_ID.equals(cookie.getName())) {
				sessionId = cookie.getValue();
			}
		}
		PrefStore.putString(KEY_PHP_SESSION_ID, sessionId);
		PrefStore.putInt(KEY_USER_LOGIN_STATE, 1);
	}

	public static void notifyLoginChanged() {
		saveSession();
	}

	public static String getSessionId() {
		return getPhpSessionId();
	}

	/** The user key kept with the session; "" on logout. */
	public static void setLoginInfo(String userKey) {
		PrefStore.putString(KEY_USER_KEY, userKey);
	}

	public static void clear() {
		clearUserData();
	}

	public static void clearSession() {
		clearUserData();
	}

	public static void clearLogin() {
		clearUserData();
	}

	/** @param address the push server, "ip:port" */
	public static void setServer(String address) {
		savePublishAddress(address);
	}

	public static void saveServerConfig(String address) {
		savePublishAddress(address);
	}

	public static String getServerHost() {
		return getPublishIp();
	}

	public static int getServerPort() {
		return getPublishPort();
	}

	public static boolean isMainPromptShown() {
		return isMainPrompt();
	}

	public static void setMainPromptShown(boolean shown) {
		setMainPrompt(shown);
	}

	public static boolean isOddPromptShown() {
		return isOddPrompt();
	}

	public static void setOddPromptShown(boolean shown) {
		setOddPrompt(shown);
	}

	public static boolean isMainJczclPromptShown() {
		return PrefStore.getBoolean("main_jczcl_prompt", false);
	}

	public static void setMainJczclPromptShown(boolean shown) {
		PrefStore.putBoolean("main_jczcl_prompt", shown);
	}

	public static boolean isSchedulePromptShown() {
		return PrefStore.getBoolean("schedule_prompt", false);
	}

	public static void setSchedulePromptShown(boolean shown) {
		PrefStore.putBoolean("schedule_prompt", shown);
	}
}
