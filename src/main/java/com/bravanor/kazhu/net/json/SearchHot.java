/*
 * Holds the hot search words as a plain list of strings in the order the hots array gives them;
 * the list is null if the key is missing.
 */
package com.bravanor.kazhu.net.json;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * 热门搜索词（posts/search/hot.json）返回对象
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class SearchHot extends KazhuResponse {
	@JsonProperty("hots")
	private List<String> hots;

	public List<String> getHots() {
		return hots;
	}

	public void setHots(List<String> hots) {
		this.hots = hots;
	}
}
