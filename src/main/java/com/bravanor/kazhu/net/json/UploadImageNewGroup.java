package com.bravanor.kazhu.net.json;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * 新建晒图组（images/group/new.json）返回对象
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class UploadImageNewGroup extends KazhuResponse {
	/**
	 * The group id every upload, the commit and the rollback use.
	 */
	@JsonProperty("id")
	private String id;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
