/*
 * Maps the JSON "settings" array into a list of PushSettingModel entries, on top of the fields
 * that KazhuResponse carries.
 */
package com.bravanor.kazhu.net.json;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PushSetting extends KazhuResponse implements Serializable
{

	private static final long serialVersionUID = 57325775022479738L;

	/**
	 * 消息推送设置模块
	 */
	@JsonProperty("settings")
	private List<PushSettingModel> pushSetList;

	/**
	 * The getter's name differs from the JSON key. The binding to "settings" comes from the field
	 * annotation.
	 */
	public List<PushSettingModel> getPushSetList() {
		return pushSetList;
	}

	public void setPushSetList(List<PushSettingModel> pushSetList) {
		this.pushSetList = pushSetList;
	}
}
