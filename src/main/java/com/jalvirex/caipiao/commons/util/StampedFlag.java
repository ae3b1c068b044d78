/*
 * A mutable holder that pairs a boolean flag with a long timestamp.
 */
package com.jalvirex.caipiao.commons.util;

public class StampedFlag {
	public boolean enabled;
	public long timestamp;
}
