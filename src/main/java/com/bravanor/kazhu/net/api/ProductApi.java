/*
 * Wraps the payment endpoints: listing products, checking a product's stock, listing the user's
 * orders, checking one order's status and creating an order. Every call starts from the
 * token-bearing parameter set, adds its fields, and POSTs to a generate42Url path, with the
 * caller's callback receiving the result.
 */
package com.bravanor.kazhu.net.api;

import com.bravanor.kazhu.net.ApiParameters;
import com.bravanor.kazhu.net.ApiRequestCallback;

public class ProductApi extends KaZhuApi {

	public void getProducts(ApiRequestCallback listener) {
		ApiParameters params = getApiParametersWithToken();
		request(generate42Url("pay/product/all.json"), params,
				KaZhuApi.HttpMethod.POST, listener);
	}

	public void getProductStock(String productid, ApiRequestCallback listener) {
		ApiParameters params = getApiParametersWithToken();
		// The product id is sent as a form field here, not as part of the path.
		params.add("product_id", productid);
		request(generate42Url("pay/product/stock.json"), params,
				KaZhuApi.HttpMethod.POST, listener);
	}

	public void getOrders(ApiRequestCallback listener) {
		ApiParameters params = getApiParametersWithToken();
		request(generate42Url("pay/order/allbyuser.json"), params,
				KaZhuApi.HttpMethod.POST, listener);
	}

	public void getOrderStatus(String order_no, ApiRequestCallback listener) {
		ApiParameters params = getApiParametersWithToken();
		// The order number is the caller's string as given, typically one returned by an earlier
		// order call.
		params.add("order_no", order_no);
		request(generate42Url("pay/order/status.json"), params,
				KaZhuApi.HttpMethod.POST, listener);
	}

	public void addOrder(String productid, String num, String contact,
			String email, String tel, String pay_type,
			ApiRequestCallback listener) {
		// Every order field, including num, stays a caller-supplied string. Nothing is converted
		// or checked before sending, so a quantity of 3 must arrive as "3".
		ApiParameters params = getApiParametersWithToken();
		params.add("product_id", productid);
		params.add("num", num);
		params.add("contact", contact);
		params.add("email", email);
		params.add("tel", tel);
		params.add("pay_type", pay_type);
		request(generate42Url("pay/order/add.json"), params,
				KaZhuApi.HttpMethod.POST, listener);
	}
}
