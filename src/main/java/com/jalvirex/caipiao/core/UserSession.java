package com.jalvirex.caipiao.core;

import com.jalvirex.caipiao.commons.util.PrefStore;

/**
 * The login session: UserPrefs' store, plus the session itself
 * (login state and PHPSESSID, the user key and two more one-time prompts).
 */
public class UserSession extends UserPrefs {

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

	/** The user key kept with the session; "" on logout. */
	public static void setLoginInfo(String userKey) {
		PrefStore.putString(KEY_USER_KEY, userKey);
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
