/*
 * Jackson keeps only screen_name from the Weibo users/show reply and skips every other key. A
 * reply without it leaves the name null.
 */
package com.bravanor.kazhu.net.json;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * 微博 users/show 返回的 JSON
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class WeiboUserShow {
	@JsonProperty("screen_name")
	private String screenName;

	public String getScreenName() {
		return screenName;
	}

	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}
}
