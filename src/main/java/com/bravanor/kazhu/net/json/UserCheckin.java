package com.bravanor.kazhu.net.json;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * 签到（user/checkin.json POST）返回对象
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class UserCheckin extends KazhuResponse {
	/**
	 * The user's coin amount after the check-in.
	 */
	@JsonProperty("score")
	private String score;

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}
}
