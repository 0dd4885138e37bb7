// Stand-in for the WeChat Open SDK (no registry serves it): the handle WXAPIFactory gives.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
	boolean registerApp(String appId);

	/** True when the request went to the WeChat app. */
	boolean sendReq(BaseReq req);

	/** The API level of the installed WeChat app, 0 when none is installed. */
	int getWXAppSupportAPI();
}
