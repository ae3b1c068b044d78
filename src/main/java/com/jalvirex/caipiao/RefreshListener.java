package com.jalvirex.caipiao;

/**
 * Told when a list asks its owner to load its data again.
 */
public interface RefreshListener {
	void onRefreshRequested();
}
