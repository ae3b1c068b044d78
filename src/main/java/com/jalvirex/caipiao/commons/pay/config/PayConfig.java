package com.jalvirex.caipiao.commons.pay.config;

/**
 * Payment settings shared between screens.
 */
public class PayConfig {
	/** Version of the payment gateway last chosen on the payment screen. */
	public static int gatewayVersion = 0;
}
