/*
 * Wraps a list reply whose posts array binds element by element into Post objects; the error code
 * and count come from KazhuResponse.
 */
package com.bravanor.kazhu.net.json;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * 资讯列表（posts/mult/tags.json, user/collections/posts.json）返回对象
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class Posts extends KazhuResponse {
	@JsonProperty("posts")
	private List<Post> posts;

	public List<Post> getPosts() {
		return posts;
	}

	public void setPosts(List<Post> posts) {
		this.posts = posts;
	}
}
