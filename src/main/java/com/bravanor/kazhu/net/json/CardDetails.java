/*
 * Holds the membership card detail response: Jackson maps the single JSON object under "group"
 * into a HotelGroups.HotelGroup and ignores unknown keys, leaving the field null when the key is
 * absent.
 */
package com.bravanor.kazhu.net.json;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * 获取会员卡详情返回对象
 *
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class CardDetails extends KazhuResponse implements Serializable{
	
	private static final long serialVersionUID = -665104209149540523L;
	
	@JsonProperty("group")
	private HotelGroups.HotelGroup group;

	public HotelGroups.HotelGroup getGroup() {
		return group;
	}

	public void setGroup(HotelGroups.HotelGroup group) {
		this.group = group;
	}

}
