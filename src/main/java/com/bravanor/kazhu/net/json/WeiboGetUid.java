/*
 * Jackson binds the uid of the Weibo account/get_uid reply to a primitive long, so a reply without
 * a uid reads as 0.
 */
package com.bravanor.kazhu.net.json;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * 微博 account/get_uid 返回的 JSON
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class WeiboGetUid {
	@JsonProperty("uid")
	private long uid;

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}
}
