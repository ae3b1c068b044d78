/*
 * Unchecked base exception type with no extra fields or constructors.
 */
package com.jalvirex.caipiao.net;

public class ApiBaseException extends RuntimeException {

	private static final long serialVersionUID = 1L;

}
