/*
 * Jackson fills this from the version check answer, mapping snake_case keys onto camelCase fields
 * and skipping any key not declared here.
 */
package com.bravanor.kazhu.net.json;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Answer of app/version/android/latest.json: the latest version's code, name, apk url and
 * what is new.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AppVersion extends KazhuResponse {
	/**
	 * A primitive int, so a missing key leaves 0 rather than null.
	 */
	@JsonProperty("version_code")
	private int versionCode;
	@JsonProperty("version_name")
	private String versionName;
	/**
	 * The apk's address, null when the key is missing.
	 */
	@JsonProperty("url")
	private String url;
	@JsonProperty("content")
	private String content;

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
