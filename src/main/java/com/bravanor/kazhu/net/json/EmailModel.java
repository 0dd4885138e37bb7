/*
 * Binds the email addresses under "emails" as plain strings; an answer without that key leaves the
 * list null, so a caller that only needs the base status can ignore it.
 */
package com.bravanor.kazhu.net.json;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * 已绑定邮箱列表返回对象，也用于联系我们的提交结果
 *
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class EmailModel extends KazhuResponse {

	@JsonProperty("emails")
	private List<String> emails;

	public List<String> getEmails() {
		return emails;
	}

	public void setEmails(List<String> emails) {
		this.emails = emails;
	}

}
