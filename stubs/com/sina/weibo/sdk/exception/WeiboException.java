// Stand-in for the Sina Weibo SDK (no registry serves it): an error of an authorisation or API call.
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
	public WeiboException(String message) {
		super(message);
	}
}
