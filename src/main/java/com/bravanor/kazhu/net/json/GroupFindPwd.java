/*
 * Binds each reply of the card password recovery exchange, and next_step drives the loop. While it
 * is not "0", the rows in form describe what to show and submit next. At "0", card_username and
 * the encrypted card_password hold the outcome. The response and its Form rows implement
 * Serializable.
 */
package com.bravanor.kazhu.net.json;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * 找回会员卡密码返回对象：每一步给出下一步要填的表单，最后一步给出卡号和密码
 *
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class GroupFindPwd extends KazhuResponse implements Serializable {

	/**
	 * KazhuResponse is not Serializable, so Java serialization skips error_code, error_message and
	 * count, and they read back as 0 and null.
	 */
	private static final long serialVersionUID = -6130857261452907312L;

	/**
	 * Rows to render for the next step, in the order the array lists them; null when the reply
	 * omits the key.
	 */
	@JsonProperty("form")
	private List<Form> form;

	@JsonProperty("account_type")
	private String account_type;

	/**
	 * "0" when the lookup is finished.
	 */
	@JsonProperty("next_step")
	private String next_step;

	@JsonProperty("result")
	private String result;

	@JsonProperty("card_username")
	private String card_username;

	/**
	 * AES-encrypted with the user's encryption_key.
	 */
	@JsonProperty("card_password")
	private String card_password;

	public List<Form> getForm() {
		return form;
	}

	public void setForm(List<Form> form) {
		this.form = form;
	}

	public String getAccount_type() {
		return account_type;
	}

	public void setAccount_type(String account_type) {
		this.account_type = account_type;
	}

	public String getNext_step() {
		return next_step;
	}

	public void setNext_step(String next_step) {
		this.next_step = next_step;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getCard_username() {
		return card_username;
	}

	public void setCard_username(String card_username) {
		this.card_username = card_username;
	}

	public String getCard_password() {
		return card_password;
	}

	public void setCard_password(String card_password) {
		this.card_password = card_password;
	}

	/**
	 * One row of the form: type "1" is a text field with input_content as its hint, any other
	 * type a captcha image at input_content, input_width by input_height.
	 */
	@JsonIgnoreProperties(ignoreUnknown=true)
	public static class Form implements Serializable {

		private static final long serialVersionUID = 1926407581368310095L;

		/**
		 * A missing type leaves this null, so test with "1".equals(type) rather than calling
		 * equals on the field.
		 */
		@JsonProperty("type")
		private String type;

		@JsonProperty("name")
		private String name;

		@JsonProperty("input_content")
		private String input_content;

		/**
		 * The captcha size arrives as strings; parse both to integers before using them as
		 * dimensions, so "120" and "40" become 120 by 40.
		 */
		@JsonProperty("input_width")
		private String input_width;

		@JsonProperty("input_height")
		private String input_height;

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getInput_content() {
			return input_content;
		}

		public void setInput_content(String input_content) {
			this.input_content = input_content;
		}

		public String getInput_width() {
			return input_width;
		}

		public void setInput_width(String input_width) {
			this.input_width = input_width;
		}

		public String getInput_height() {
			return input_height;
		}

		public void setInput_height(String input_height) {
			this.input_height = input_height;
		}
	}

}
