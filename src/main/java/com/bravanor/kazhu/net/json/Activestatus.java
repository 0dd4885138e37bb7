/*
 * Jackson binds a post's activestatus object into this Serializable holder of a numeric status,
 * its text and its colour; unknown keys are skipped rather than failing the parse.
 */
package com.bravanor.kazhu.net.json;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * 优惠资讯的活动状态（"activestatus"）
 *
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class Activestatus implements Serializable {

	/**
	 * A fixed value, so serialized copies still match this class after rebuilds.
	 */
	private static final long serialVersionUID = 5062487113325650681L;

	/**
	 * 0 to 4; the screens pick the badge by it.
	 */
	@JsonProperty("status")
	private int status;

	/**
	 * The text sent with the status.
	 */
	@JsonProperty("content")
	private String content;

	/**
	 * Hex colour without the leading '#'.
	 */
	@JsonProperty("color")
	private String color;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

}
