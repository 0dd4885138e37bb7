// Stand-in for the Sina Weibo SDK (no registry serves it): a request sent to the Weibo app.
package com.sina.weibo.sdk.api.share;

public abstract class BaseRequest {
	/** Lets the caller match the answer to the request. */
	public String transaction;
}
