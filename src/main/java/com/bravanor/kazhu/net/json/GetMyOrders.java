/*
 * Maps the user's order list: each element of the orders array becomes an Order whose five fields,
 * quantity and amount included, keep the raw strings of the reply, and keys the class does not
 * name are dropped during binding.
 */
package com.bravanor.kazhu.net.json;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * 我的订单列表返回对象
 *
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class GetMyOrders extends KazhuResponse {

	/**
	 * Null when the reply lacks the orders key, so check it and the inherited error code before
	 * iterating.
	 */
	@JsonProperty("orders")
	private List<Order> orders;

	public List<Order> getOrders() {
		return orders;
	}

	public void setOrders(List<Order> orders) {
		this.orders = orders;
	}

	@JsonIgnoreProperties(ignoreUnknown=true)
	public static class Order {

		@JsonProperty("product_name")
		private String product_name;

		@JsonProperty("product_tel")
		private String product_tel;

		@JsonProperty("pay_time")
		private String pay_time;

		/**
		 * Quantity and amount are strings, so any arithmetic needs parsing first; "2" + "3" as
		 * text gives "23", not 5.
		 */
		@JsonProperty("num")
		private String num;

		@JsonProperty("amount")
		private String amount;

		public String getProduct_name() {
			return product_name;
		}

		public void setProduct_name(String product_name) {
			this.product_name = product_name;
		}

		public String getProduct_tel() {
			return product_tel;
		}

		public void setProduct_tel(String product_tel) {
			this.product_tel = product_tel;
		}

		public String getPay_time() {
			return pay_time;
		}

		public void setPay_time(String pay_time) {
			this.pay_time = pay_time;
		}

		public String getNum() {
			return num;
		}

		public void setNum(String num) {
			this.num = num;
		}

		public String getAmount() {
			return amount;
		}

		public void setAmount(String amount) {
			this.amount = amount;
		}
	}

}
