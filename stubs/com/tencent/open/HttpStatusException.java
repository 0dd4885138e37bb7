// Stand-in for the Tencent QQ Open SDK (no registry serves it): a non-200 answer of an Open API call.
package com.tencent.open;

public class HttpStatusException extends Exception {
	public HttpStatusException(String message) {
		super(message);
	}
}
