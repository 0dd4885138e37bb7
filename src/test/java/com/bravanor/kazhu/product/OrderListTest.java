/*
 * Tests OrderListActivity against the stub PayEndpoints. order() puts an order of the logged-in
 * user straight into the stub's list, and markPaid() turns one into a paid order with a pay time.
 * The list is expected to show only paid orders, giving each row's product name, pay time, count
 * and amount. The empty view covers both a user with no paid orders and a failed fetch. The
 * hotline panel opened from a row turns into a call intent and closes again.
 */
package com.bravanor.kazhu.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.bravanor.kazhu.R;
import com.bravanor.kazhu.activity.OrderListActivity;

import org.junit.Test;

import apistub.ApiStub;
import apistub.PayEndpoints;

/** My orders (OrderListActivity): the paid ones. */
public class OrderListTest extends ShopTest {

	/** An order of the user as pay/order/add leaves it. */
	PayEndpoints.Order order(String no, String productId, String num, String amount) {
		// All values are kept as strings, as the server's JSON would carry them, and userId ties
		// the order to the logged-in user.
		PayEndpoints.Order order = new PayEndpoints.Order();
		order.orderNo = no;
		order.userId = user.id;
		order.productId = productId;
		order.num = num;
		order.amount = amount;
		PayEndpoints.get().orders.add(order);
		return order;
	}

	@Test
	public void listsThePaidOrdersAndCallsTheHotline() {
		// Two nights of product 301 at 1888 each give the 3776 that the row shows. The list shows
		// the amount as stored; it does not compute it.
		order("201501010001", "301", "2", "3776");
		PayEndpoints.get().markPaid("201501010001");
		order("201501010002", "303", "3", "2040"); // not paid
		OrderListActivity orders = open(OrderListActivity.class, intent(OrderListActivity.class));
		ListView list = (ListView) orders.findViewById(R.id.listview);
		waitFor(() -> list.getAdapter() != null);
		// The unpaid order 201501010002 is not listed, so only one row remains.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("三亚亚龙湾希尔顿2晚度假套餐", rowText(list, 0, R.id.ordername));
		// The pay time is whatever markPaid() stored on the stub.
		assertEquals(PayEndpoints.get().order("201501010001").payTime, rowText(list, 0, R.id.orderdate));
		assertEquals("2", rowText(list, 0, R.id.ordernum));
		assertEquals("3776", rowText(list, 0, R.id.ordertotalprice));
		assertFalse(shown(orders.findViewById(R.id.ll_noorder)));

		// getView(0, null, list) creates a fresh row view, whose phone button opens the activity's
		// hotline panel.
		tap(list.getAdapter().getView(0, null, list).findViewById(R.id.phone));
		assertTrue(shown(orders.findViewById(R.id.ll_tele)));
		assertEquals("咨询电话: 400-800-1234", text(orders.findViewById(R.id.btn_phone)));
		tap(orders.findViewById(R.id.btn_phone));
		// The call goes straight to the number with a tel: URI, and the panel closes once the call
		// starts.
		Intent call = started(orders);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:400-800-1234", call.getDataString());
		assertFalse(shown(orders.findViewById(R.id.ll_tele)));
	}

	@Test
	public void noOrdersShowTheEmptyViewAndAFailureItsMessage() {
		// The user's only order is unpaid, so the list is empty and the empty view shows.
		order("201501010003", "301", "1", "1888"); // not paid
		OrderListActivity none = open(OrderListActivity.class, intent(OrderListActivity.class));
		waitFor(() -> shown(none.findViewById(R.id.ll_noorder)));

		// Once the list endpoint fails, the failure message comes as a dialog and the empty view
		// stays visible.
		ApiStub.get().on("POST", "2\\.3/pay/order/allbyuser\\.json", r -> ApiStub.error(9, null));
		OrderListActivity failed = open(OrderListActivity.class, intent(OrderListActivity.class));
		waitForDialog("获取订单信息失败");
		assertTrue(shown(failed.findViewById(R.id.ll_noorder)));
	}
}
