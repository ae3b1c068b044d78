/*
 * Unchecked exception that carries the parsed error body, with the raw JSON as its message.
 */
package com.jalvirex.caipiao.net;

import com.jalvirex.caipiao.response.ErrorCodeResp;

public class ErrorCodeException extends RuntimeException {

	private static final long serialVersionUID = 1L;
	public ErrorCodeResp errorCode;
	
	public ErrorCodeException(ErrorCodeResp errorCode, String string) {
		super(string);
		this.errorCode = errorCode;
	}
}
