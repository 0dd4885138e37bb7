// Stand-in for the Tencent QQ Open SDK (no registry serves it): an Open API call made without a network.
package com.tencent.open;

public class NetworkUnavailableException extends Exception {
	public NetworkUnavailableException(String message) {
		super(message);
	}
}
