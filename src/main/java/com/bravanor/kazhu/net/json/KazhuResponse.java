package com.bravanor.kazhu.net.json;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * The frame of every API answer: error_code 0 is success, 1 means no (more) rows; other codes
 * come with error_message.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class KazhuResponse {
	@JsonProperty("error_code")
	private int errorCode;

	@JsonProperty("error_message")
	private String errorMessage;

	@JsonProperty("count")
	private int count;

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
