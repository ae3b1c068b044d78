package com.jalvirex.caipiao.core;

/**
 * The older name of the session store (MyActivity).
 */
public class UserManager extends UserSession {

	/** 0 none, 1 submitted, 2 verified */
	public static int getIdentityStatus() {
		return getIdentityCard();
	}
}
