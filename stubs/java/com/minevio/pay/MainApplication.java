// Stand-in for the com.minevio.pay plugin's application class (a payment host that is not here):
// only its app key field k is read.
package com.minevio.pay;

public class MainApplication {
	public static String k = "";
}
