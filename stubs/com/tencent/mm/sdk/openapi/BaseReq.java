// Stand-in for the WeChat Open SDK (no registry serves it): a request sent to the WeChat app.
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {
	/** Lets the caller match the answer to the request. */
	public String transaction;
}
