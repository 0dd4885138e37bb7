/*
 * Carries a card's latest check-in state as parsed by Jackson: the can_checkin flag plus the
 * content and last_checkin text, with unknown keys ignored.
 */
package com.bravanor.kazhu.net.json;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * 获取会员卡最近签到信息
 *
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class CheckInSync extends KazhuResponse implements Serializable{
	
	private static final long serialVersionUID = -665104209149540523L;
	
	/* 能否签到 */
	@JsonProperty("can_checkin")
	private boolean canCheckin;
	
	/* 签到内容 */
	@JsonProperty("content")
	private String content;
	
	/* 最后签到时间 */
	@JsonProperty("last_checkin")
	private String lastCheckin;
	
	
	public boolean isCanCheckin() {
		return canCheckin;
	}

	public void setCanCheckin(boolean canCheckin) {
		this.canCheckin = canCheckin;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getLastCheckin() {
		return lastCheckin;
	}

	public void setLastCheckin(String lastCheckin) {
		this.lastCheckin = lastCheckin;
	}
}
