// Stand-in for the Sina Weibo SDK (no registry serves it): the share handle WeiboShareSDK gives.
package com.sina.weibo.sdk.api.share;

public interface IWeiboShareAPI {
	boolean registerApp();

	boolean isWeiboAppInstalled();

	/** True when the request went to the Weibo app. */
	boolean sendRequest(BaseRequest request);
}
