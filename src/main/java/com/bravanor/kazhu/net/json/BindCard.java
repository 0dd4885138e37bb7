package com.bravanor.kazhu.net.json;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * 绑定、验证积分卡及刷新验证码返回对象
 *
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class BindCard extends KazhuResponse {

	/**
	 * Captcha image URL; "" means no check code is needed.
	 */
	@JsonProperty("pic")
	private String pic;

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

}
