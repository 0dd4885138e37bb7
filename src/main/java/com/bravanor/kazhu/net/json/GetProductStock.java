package com.bravanor.kazhu.net.json;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * 旅行产品库存返回对象
 *
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class GetProductStock extends KazhuResponse {

	/**
	 * Items left, as a number in a string.
	 */
	@JsonProperty("num")
	private String num;

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

}
