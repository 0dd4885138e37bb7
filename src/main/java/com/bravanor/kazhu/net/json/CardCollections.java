/*
 * Holds the membership card list response: Jackson fills groups from the JSON key "groups", in
 * addition to whatever KazhuResponse carries, and skips any key this class does not declare.
 */
package com.bravanor.kazhu.net.json;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * 获取会员卡列表返回对象
 *
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class CardCollections extends KazhuResponse implements Serializable{
	
	private static final long serialVersionUID = -665104209149540523L;
	
	@JsonProperty("groups")
	private List<HotelGroups.HotelGroup> groups;

	public List<HotelGroups.HotelGroup> getGroups() {
		return groups;
	}

	public void setGroups(List<HotelGroups.HotelGroup> groups) {
		this.groups = groups;
	}

}
