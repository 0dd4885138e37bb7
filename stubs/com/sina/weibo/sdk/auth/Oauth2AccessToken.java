// Stand-in for the Sina Weibo SDK (no registry serves it): an access token and its expiry.
package com.sina.weibo.sdk.auth;

public class Oauth2AccessToken {
	private String mToken = "";
	private String mRefreshToken = "";
	private long mExpiresTime = 0;

	public String getToken() {
		return mToken;
	}

	public void setToken(String token) {
		mToken = token;
	}

	public String getRefreshToken() {
		return mRefreshToken;
	}

	public long getExpiresTime() {
		return mExpiresTime;
	}

	public void setExpiresTime(long expiresTime) {
		mExpiresTime = expiresTime;
	}
}
