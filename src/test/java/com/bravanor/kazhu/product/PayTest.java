/*
 * Tests the order form PayActivity, opened with the same extras that the product page sends. The
 * count stepper stays between the minimum and maximum extras and shows its limits by switching to
 * grey drawables. The total is the price times the count. Contact fields are checked on the form,
 * while stock is checked by the server when the order is placed. After an order exists, the pay
 * buttons report its state from the stub's paid flag and close the form once it is paid.
 */
package com.bravanor.kazhu.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;
import android.widget.TextView;

import com.bravanor.kazhu.R;
import com.bravanor.kazhu.activity.PayActivity;
import com.bravanor.kazhu.activity.ProductDetailsActivity;
import com.bravanor.kazhu.net.json.GetProducts;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import apistub.PayEndpoints;

/** Ordering a product (PayActivity, the form activity_fillorder). */
public class PayTest extends ShopTest {

	/** The order form as the product page opens it. */
	PayActivity openForm(String id) throws Exception {
		// Minimum and maximum arrive as strings on the product and are passed on as int extras;
		// the price stays a string.
		GetProducts.Product p = product(id);
		return open(PayActivity.class, intent(PayActivity.class).putExtra("productid", p.getId())
				.putExtra("productname", p.getName()).putExtra("productprice", p.getPrice())
				.putExtra("maximum", Integer.parseInt(p.getMaximum())).putExtra("minimum", Integer.parseInt(p.getMinimum())));
	}

	static void fill(PayActivity pay, String name, String phone, String email) {
		((TextView) pay.findViewById(R.id.ordername)).setText(name);
		((TextView) pay.findViewById(R.id.order_phone)).setText(phone);
		((TextView) pay.findViewById(R.id.order_email)).setText(email);
	}

	static int image(PayActivity pay, int id) {
		// Gives the resource id the drawable was created from, so a test can tell the grey stepper
		// icons from the orange ones.
		return shadowOf(((ImageView) pay.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void ordersWithinTheBoundsAndShowsTheStatus() throws Exception {
		PayActivity pay = openForm("301");
		assertEquals("三亚亚龙湾希尔顿2晚度假套餐", text(pay.findViewById(R.id.goodsname)));
		// Product 301 allows 1 to 5, so the count starts at the minimum of 1, and tapping minus
		// there leaves it at 1 with a grey icon.
		assertEquals("1", text(pay.findViewById(R.id.goodsnum)));
		tap(pay.findViewById(R.id.minusnum));
		assertEquals("1", text(pay.findViewById(R.id.goodsnum)));
		assertEquals(R.drawable.minusnumgray, image(pay, R.id.minusnum));
		// Six taps on plus stop at the maximum of 5: the sixth does nothing, plus turns grey and
		// minus orange.
		for (int i = 0; i < 6; i++) {
			tap(pay.findViewById(R.id.addnum));
		}
		assertEquals("5", text(pay.findViewById(R.id.goodsnum)));
		assertEquals(R.drawable.addnumgray, image(pay, R.id.addnum));
		assertEquals(R.drawable.minusnumorange, image(pay, R.id.minusnum));
		tap(pay.findViewById(R.id.minusnum));
		// One minus from 5 gives 4, and 4 × 1888 = 7552.
		assertEquals("7552", text(pay.findViewById(R.id.totalprice)));

		fill(pay, "张三", "13800138000", "zhangsan@example.com");
		tap(pay.findViewById(R.id.btn_buy));
		waitFor(() -> shown(pay.findViewById(R.id.ll_pay)));
		// The server stored the count, the contact and the amount from the form. The product's
		// stock is read after the order was placed.
		PayEndpoints.Order order = PayEndpoints.get().orders.get(0);
		assertEquals("4", order.num);
		assertEquals("张三", order.contact);
		assertEquals("7552", order.amount);
		assertEquals(6, PayEndpoints.get().products.get("301").get("stock").getIntValue());
		assertTrue(ShadowToast.getTextOfLatestToast().contains(order.orderNo + "尚未支付"));
		// Once an order exists, the buy button is hidden and the pay panel shown in its place.
		assertFalse(shown(pay.findViewById(R.id.btn_buy)));

		tap(pay.findViewById(R.id.payok));
		waitForToast("订单尚未支付");
		// Clears the earlier toasts so the wait below can only be met by the toast this tap
		// produces.
		ShadowToast.reset();
		// Paying again cannot reach a payment service, and the order stays open with its panel
		// shown.
		tap(pay.findViewById(R.id.payagain));
		waitForToast("暂时无法连接支付服务，订单" + order.orderNo + "尚未支付");
		assertTrue(shown(pay.findViewById(R.id.ll_pay)));

		// Once the stub marks the order paid, the same "paid" button reports success and finishes
		// the form.
		PayEndpoints.get().markPaid(order.orderNo);
		tap(pay.findViewById(R.id.payok));
		waitForToast("支付成功");
		assertTrue(pay.isFinishing());
	}

	@Test
	public void theFormChecksTheContactAndTheServerTheStock() throws Exception {
		ProductDetailsActivity.mActivities = null;
		PayActivity pay = openForm("303"); // 2 to 6, 3 left
		// The contact fields are checked in order: name, then mobile number, then email.
		tap(pay.findViewById(R.id.btn_buy));
		waitForToast("请填写联系人姓名");
		// Seven digits are rejected as a mobile number.
		fill(pay, "李四", "1380013", "");
		tap(pay.findViewById(R.id.btn_buy));
		waitForToast("请填写正确的手机号码");
		fill(pay, "李四", "13900139000", "lisi@");
		tap(pay.findViewById(R.id.btn_buy));
		waitForToast("请填写正确的邮箱地址");
		assertTrue(PayEndpoints.get().orders.isEmpty());

		// An empty email passes; only a malformed one is refused.
		fill(pay, "李四", "13900139000", "");
		// Product 303 starts at its minimum of 2, so two taps make 4, more than the 3 left. The
		// server refuses the order, and none is stored.
		tap(pay.findViewById(R.id.addnum));
		tap(pay.findViewById(R.id.addnum));
		tap(pay.findViewById(R.id.btn_buy));
		waitForToast("库存不足");
		assertFalse(shown(pay.findViewById(R.id.ll_pay)));
		assertTrue(PayEndpoints.get().orders.isEmpty());
	}
}
