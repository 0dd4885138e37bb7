package com.bravanor.kazhu.net.json;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Answer of pay/order/status.json: "status" is PayActivity.STATUS_PAID once the order is paid.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderStatus extends KazhuResponse {
	@JsonProperty("status")
	private String status;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
