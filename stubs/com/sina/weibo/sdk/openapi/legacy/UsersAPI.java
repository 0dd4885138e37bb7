// Stand-in for the Sina Weibo SDK (no registry serves it): users/show, answered from a test hook.
package com.sina.weibo.sdk.openapi.legacy;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;

public class UsersAPI extends WeiboAPI {
	private static String sTestUserShowResponse = null;

	/** Test hook: the JSON users/show answers (id, screen_name, profile_image_url ...); null = onError. */
	public static void setTestUserShowResponse(String json) {
		sTestUserShowResponse = json;
	}

	public UsersAPI(Oauth2AccessToken accessToken) {
		super(accessToken);
	}

	public void show(long uid, RequestListener listener) {
		answer("users/show", sTestUserShowResponse, listener);
	}

	public void show(String screenName, RequestListener listener) {
		answer("users/show", sTestUserShowResponse, listener);
	}
}
