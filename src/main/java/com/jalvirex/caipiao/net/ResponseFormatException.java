/*
 * Thrown when a reply lacks the expected "code" field, with the JSON as its message.
 */
package com.jalvirex.caipiao.net;

public class ResponseFormatException extends RuntimeException {

	private static final long serialVersionUID = 1L;
	
	public ResponseFormatException(String string) {
		super(string);
	}
}
