/*
 * Checked exception type for the push service that adds no fields or messages of its own.
 */
package com.jalvirex.caipiao.push;

class PushserviceException extends Exception {
	private static final long serialVersionUID = -7385866796799469420L;
}
