package com.bravanor.kazhu.net.json;

/**
 * 第三方平台（新浪微博、QQ）授权得到的令牌，由授权回调直接构造，不经过JSON解析
 *
 */
public class AccessToken {

	private String token;

	/**
	 * Seconds as the platform gave them, kept as a string.
	 */
	private String expiresIn;

	private String openid;

	/**
	 * Neither platform's callback sets it, so it stays null.
	 */
	private String refreshToken;

	public AccessToken(String token, String expiresIn) {
		this.token = token;
		this.expiresIn = expiresIn;
	}

	public String getToken() {
		return token;
	}

	public String getExpiresIn() {
		return expiresIn;
	}

	public String getOpenid() {
		return openid;
	}

	public void setOpenid(String openid) {
		this.openid = openid;
	}

	public String getRefreshToken() {
		return refreshToken;
	}

}
