/*
 * Adapts ScreenStateListener callbacks to ServiceOne, forwarding screen-on and screen-off events
 * to its owner's matching methods.
 */
package com.jalvirex.caipiao.push;

import com.jalvirex.caipiao.commons.util.ScreenStateListener;

class ScreenStateForwarder implements ScreenStateListener {
	
	final ServiceOne owner;
	
	ScreenStateForwarder(ServiceOne owner) {
		this.owner = owner;
	}
	
	@Override
	public void onScreenOn() {
		owner.onScreenOn();
	}
	
	@Override
	public void onScreenOff() {
		owner.onScreenOff();
	}
}
