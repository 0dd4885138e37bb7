package com.bravanor.kazhu.net.json;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Answer of pay/order/add.json: the number of the new order.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AddOrder extends KazhuResponse {
	@JsonProperty("order_no")
	private String orderNo;

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}
}
