// Stand-in for the com.minevio.pay plugin's payment request (a payment host that is not here):
// keeps the token, app key and app id that are set.
package com.minevio.pay.model;

public class b {
	private String tokenId;
	private String appKey;
	private String appId;

	/** Sets the token id. */
	public void e(String tokenId) {
		this.tokenId = tokenId;
	}

	/** Sets the app key. */
	public void b(String appKey) {
		this.appKey = appKey;
	}

	/** Sets the WeChat app id. */
	public void f(String appId) {
		this.appId = appId;
	}
}
