package com.bravanor.kazhu.net;

/**
 * A request that got no usable answer: an empty body or an HTTP status other than 2xx (the status
 * is kept, 0 when there was none).
 */
public class ApiException extends Exception {

	private static final long serialVersionUID = 1L;

	private int mStatusCode;

	public ApiException() {
		super();
	}

	public ApiException(String message, int statusCode) {
		super(message);
		mStatusCode = statusCode;
	}

	public int getStatusCode() {
		return mStatusCode;
	}
}
