/*
 * Jackson keeps only the nickname of the QQ get_simple_userinfo reply and skips every other key. A
 * reply without it leaves the name null.
 */
package com.bravanor.kazhu.net.json;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * QQ user/get_simple_userinfo 返回的 JSON
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class TencentGetSimpleUserInfo {
	@JsonProperty("nickname")
	private String nickname;

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
}
