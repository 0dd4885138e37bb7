// Stand-in for the Sina Weibo SDK (no registry serves it): account/get_uid, answered from a test hook.
package com.sina.weibo.sdk.openapi.legacy;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;

public class AccountAPI extends WeiboAPI {
	private static String sTestUidResponse = null;

	/** Test hook: the JSON account/get_uid answers, e.g. {"uid":1234567890}; null = onError. */
	public static void setTestUidResponse(String json) {
		sTestUidResponse = json;
	}

	public AccountAPI(Oauth2AccessToken accessToken) {
		super(accessToken);
	}

	public void getUid(RequestListener listener) {
		answer("account/get_uid", sTestUidResponse, listener);
	}
}
