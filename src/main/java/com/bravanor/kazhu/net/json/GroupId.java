/*
 * Holds the answer of an email member-card import, with the error fields inherited from
 * KazhuResponse and unknown JSON fields skipped.
 */
package com.bravanor.kazhu.net.json;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * 邮箱导入会员卡：从已绑定邮箱找到的酒店集团id
 *
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class GroupId extends KazhuResponse {

	/**
	 * Stays null when the answer carries no "groups" key, since Jackson then never sets it.
	 */
	@JsonProperty("groups")
	private List<String> groups;

	public List<String> getGroups() {
		return groups;
	}

	public void setGroups(List<String> groups) {
		this.groups = groups;
	}

}
