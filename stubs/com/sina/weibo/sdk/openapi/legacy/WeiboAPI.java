// Stand-in for the Sina Weibo SDK (no registry serves it): the base of the legacy Open API classes.
// There is no Weibo server: a call answers on the main thread with the JSON a test set, or onError.
package com.sina.weibo.sdk.openapi.legacy;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

public abstract class WeiboAPI {
	protected final Oauth2AccessToken mAccessToken;

	public WeiboAPI(Oauth2AccessToken accessToken) {
		mAccessToken = accessToken;
	}

	/** Answers with response, or with onError when it is null or the token is empty. */
	protected void answer(final String api, final String response, final RequestListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (mAccessToken == null || TextUtils.isEmpty(mAccessToken.getToken())) {
					listener.onError(new WeiboException(api + ": invalid access token"));
				} else if (response == null) {
					listener.onError(new WeiboException(api + ": no Weibo server"));
				} else {
					listener.onComplete(response);
				}
			}
		});
	}
}
