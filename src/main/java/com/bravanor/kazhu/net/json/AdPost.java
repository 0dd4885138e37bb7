/*
 * Adds the one Post under "post" to the base KazhuResponse fields; other keys are ignored, and a
 * missing "post" leaves it null.
 */
package com.bravanor.kazhu.net.json;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * 按id获取单条资讯返回对象
 *
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class AdPost extends KazhuResponse {

	@JsonProperty("post")
	private Post post;

	public Post getPost() {
		return post;
	}

	public void setPost(Post post) {
		this.post = post;
	}

}
