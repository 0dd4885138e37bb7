/*
 * Jackson fills this bean from the QQ login callback, mapping access_token, expires_in and openid
 * onto the three fields and skipping any other key.
 */
package com.bravanor.kazhu.net.json;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * QQ 登录 SDK 回调的 JSON
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class TencentAuth {
	@JsonProperty("access_token")
	private String accessToken;

	/**
	 * Seconds.
	 */
	@JsonProperty("expires_in")
	private long expiresIn;

	@JsonProperty("openid")
	private String openId;

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	/**
	 * The lifetime is in seconds as received, not an absolute time. A reply without expires_in
	 * leaves 0.
	 */
	public long getExpiresIn() {
		return expiresIn;
	}

	public void setExpiresIn(long expiresIn) {
		this.expiresIn = expiresIn;
	}

	public String getOpenId() {
		return openId;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}
}
