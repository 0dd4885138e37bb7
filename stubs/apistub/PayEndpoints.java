/*
 * The API stand-in's travel products and orders (seed/pay.json): the products (pay/product/all),
 * their stock (pay/product/stock), placing an order (pay/order/add: the quantity between the
 * product's minimum and maximum and within the stock, which it takes; a contact and a mobile number),
 * its status (pay/order/status: "0" unpaid, "1" paid) and the user's paid orders
 * (pay/order/allbyuser). No payment service is reached here: an order stays unpaid until a test
 * calls markPaid(orderNo). Not part of the app.
 */
package apistub;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ObjectNode;

/**
 * On register, copies each seed product into products, keyed by its id as text and given served
 * image and detail urls, then maps the five routes to handlers that all lock this object. Placing
 * an order checks log-in, product, quantity range, stock, contact and an 11-digit mobile starting
 * with 1, in that order. It then lowers the stock, prices the order as price times quantity, and
 * numbers it by today's date plus its 1-based position in orders, padded to four digits: the third
 * order placed gets the date followed by 0003.
 */
public class PayEndpoints implements ApiStub.Area {

	private static final ObjectMapper MAPPER = new ObjectMapper();
	private static PayEndpoints sCurrent;

	/** An order placed. */
	public static class Order {
		public String orderNo, productId, num, contact, email, tel, amount, status = "0", payTime = "";
		public int userId;
	}

	/** The products by id (seed keys; "stock" is what is left now). */
	public final Map<String, ObjectNode> products = new LinkedHashMap<String, ObjectNode>();
	/** Every order, oldest first. */
	public final List<Order> orders = new ArrayList<Order>();

	/** The area of the stand-in's current state. */
	public static PayEndpoints get() {
		return sCurrent;
	}

	@Override
	public void register(ApiStub s) {
		sCurrent = this;
		for (JsonNode p : ApiStub.seed("pay").get("products")) {
			ObjectNode product = MAPPER.createObjectNode();
			product.putAll((ObjectNode) p);
			product.put("img", s.baseUrl() + "pay/product.png");
			product.put("detail_url", s.baseUrl() + "pay/product.html?id=" + p.get("id").getLongValue());
			products.put(String.valueOf(p.get("id").getLongValue()), product);
		}
		s.on("POST", "2\\.3/pay/product/all\\.json", this::all);
		s.on("POST", "2\\.3/pay/product/stock\\.json", this::stock);
		s.on("POST", "2\\.3/pay/order/add\\.json", this::add);
		s.on("POST", "2\\.3/pay/order/status\\.json", this::status);
		s.on("POST", "2\\.3/pay/order/allbyuser\\.json", this::byUser);
	}

	/** What the payment service would report: the order is paid now. */
	public synchronized void markPaid(String orderNo) {
		Order order = order(orderNo);
		order.status = "1";
		order.payTime = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}

	public synchronized Order order(String orderNo) {
		for (Order order : orders) {
			if (order.orderNo.equals(orderNo)) {
				return order;
			}
		}
		return null;
	}

	private synchronized Object all(ApiStub.Request r) {
		List<ObjectNode> list = new ArrayList<ObjectNode>();
		for (ObjectNode product : products.values()) {
			ObjectNode json = MAPPER.createObjectNode();
			json.putAll(product);
			json.remove("stock");
			list.add(json);
		}
		return ApiStub.ok("products", list);
	}

	private synchronized Object stock(ApiStub.Request r) {
		ObjectNode product = products.get(String.valueOf(r.param("product_id")));
		if (product == null) {
			return ApiStub.error(GroupEndpoints.ERROR_BAD_REQUEST, "商品不存在");
		}
		return ApiStub.ok("num", String.valueOf(product.get("stock").getIntValue()));
	}

	private synchronized Object add(ApiStub.Request r) {
		Accounts.User user = r.user();
		if (user == null) {
			return ApiStub.error(GroupEndpoints.ERROR_NOT_LOGGED_IN, "请先登录");
		}
		ObjectNode product = products.get(String.valueOf(r.param("product_id")));
		if (product == null) {
			return ApiStub.error(GroupEndpoints.ERROR_BAD_REQUEST, "商品不存在");
		}
		int num;
		try {
			num = Integer.parseInt(String.valueOf(r.param("num")));
		} catch (NumberFormatException e) {
			return ApiStub.error(GroupEndpoints.ERROR_BAD_REQUEST, "购买数量不正确");
		}
		if (num < Integer.parseInt(product.get("minimum").getTextValue())
				|| num > Integer.parseInt(product.get("maximum").getTextValue())) {
			return ApiStub.error(GroupEndpoints.ERROR_BAD_REQUEST, "购买数量不正确");
		}
		int stock = product.get("stock").getIntValue();
		if (num > stock) {
			return ApiStub.error(GroupEndpoints.ERROR_BAD_REQUEST, stock == 0 ? "该商品已售完" : "库存不足");
		}
		String contact = r.param("contact"), tel = r.param("tel");
		if (contact == null || contact.trim().isEmpty() || tel == null || !tel.matches("1\\d{10}")) {
			return ApiStub.error(GroupEndpoints.ERROR_BAD_REQUEST, "请填写联系人姓名和手机号码");
		}
		product.put("stock", stock - num);
		Order order = new Order();
		order.orderNo = new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format("%04d", orders.size() + 1);
		order.userId = user.id;
		order.productId = String.valueOf(product.get("id").getLongValue());
		order.num = String.valueOf(num);
		order.contact = contact;
		order.email = r.param("email");
		order.tel = tel;
		order.amount = new BigDecimal(product.get("price").getTextValue()).multiply(new BigDecimal(num)).toPlainString();
		orders.add(order);
		return ApiStub.ok("order_no", order.orderNo);
	}

	private synchronized Object status(ApiStub.Request r) {
		Accounts.User user = r.user();
		if (user == null) {
			return ApiStub.error(GroupEndpoints.ERROR_NOT_LOGGED_IN, "请先登录");
		}
		Order order = order(String.valueOf(r.param("order_no")));
		if (order == null || order.userId != user.id) {
			return ApiStub.error(GroupEndpoints.ERROR_BAD_REQUEST, "订单不存在");
		}
		return ApiStub.ok("status", order.status);
	}

	/** The user's paid orders, the newest first. */
	private synchronized Object byUser(ApiStub.Request r) {
		Accounts.User user = r.user();
		if (user == null) {
			return ApiStub.error(GroupEndpoints.ERROR_NOT_LOGGED_IN, "请先登录");
		}
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Order order : orders) {
			if (order.userId == user.id && order.status.equals("1")) {
				JsonNode product = products.get(order.productId);
				Map<String, Object> json = new LinkedHashMap<String, Object>();
				json.put("product_name", product.get("name").getTextValue());
				json.put("product_tel", product.get("tel").getTextValue());
				json.put("pay_time", order.payTime);
				json.put("num", order.num);
				json.put("amount", order.amount);
				list.add(0, json);
			}
		}
		return ApiStub.ok("orders", list);
	}
}
