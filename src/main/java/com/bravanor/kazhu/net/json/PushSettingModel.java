/*
 * One push setting as the server sends it, with status, name and group_id all strings. It is
 * Serializable so a list of settings can be carried by Java serialization.
 */
package com.bravanor.kazhu.net.json;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * 一项推送设置：第 0 项为推送总开关，第 1 项为积分变动，其后每项对应一个集团。
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class PushSettingModel implements Serializable {
	private static final long serialVersionUID = -3008760551560321864L;

	/**
	 * "1" when on.
	 */
	@JsonProperty("status")
	private String status;

	@JsonProperty("name")
	private String name;

	@JsonProperty("group_id")
	private String group_id;

	/**
	 * Returns the raw string; a test like "1".equals(status) treats null, "0" and any other text
	 * as off.
	 */
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getGroup_id() {
		return group_id;
	}

	public void setGroup_id(String group_id) {
		this.group_id = group_id;
	}
}
