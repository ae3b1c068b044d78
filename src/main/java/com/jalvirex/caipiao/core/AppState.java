/*
 * Load flags are plain static booleans with no locking, shared by every screen in the process.
 * reset clears all 21 load flags but leaves networkDialogShowing as it is, so the dialog's state
 * survives a login change.
 */
package com.jalvirex.caipiao.core;

/**
 * Which lists have loaded once since the last login change, and whether the network dialog is up.
 * A screen loads its list while its flag is false; a login or logout clears them all.
 */
public class AppState {

	public static boolean networkDialogShowing = false;

	public static boolean ordersLoaded = false;
	public static boolean orderListLoaded = false;
	public static boolean orderListLoaded1 = false;
	public static boolean orderListLoaded2 = false;
	public static boolean orderListLoaded3 = false;
	public static boolean orderListLoaded4 = false;
	public static boolean allOrdersLoaded = false;
	public static boolean waitOrdersLoaded = false;
	public static boolean winOrdersLoaded = false;
	public static boolean noPayOrdersLoaded = false;
	public static boolean amountOrdersLoaded = false;
	public static boolean bonusOrdersLoaded = false;
	public static boolean rateOrdersLoaded = false;
	public static boolean collectListLoaded = false;
	public static boolean transactionsLoaded = false;
	public static boolean presentsLoaded = false;
	public static boolean roomListLoaded = false;
	public static boolean roomTipLoaded = false;
	public static boolean firstTabLoaded = false;
	public static boolean secondTabLoaded = false;
	public static boolean thirdTabLoaded = false;

	/**
	 * A flag added above must be cleared here too, or its list would not reload after a login or
	 * logout.
	 */
	public static void reset() {
		ordersLoaded = false;
		orderListLoaded = false;
		orderListLoaded1 = false;
		orderListLoaded2 = false;
		orderListLoaded3 = false;
		orderListLoaded4 = false;
		allOrdersLoaded = false;
		waitOrdersLoaded = false;
		winOrdersLoaded = false;
		noPayOrdersLoaded = false;
		amountOrdersLoaded = false;
		bonusOrdersLoaded = false;
		rateOrdersLoaded = false;
		collectListLoaded = false;
		transactionsLoaded = false;
		presentsLoaded = false;
		roomListLoaded = false;
		roomTipLoaded = false;
		firstTabLoaded = false;
		secondTabLoaded = false;
		thirdTabLoaded = false;
	}
}
