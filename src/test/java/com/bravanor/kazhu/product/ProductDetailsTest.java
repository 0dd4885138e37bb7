/*
 * Tests ProductDetailsActivity, opened with a product from ShopTest's product(). The page loads
 * its HTML from the stub by product id. The buy button follows the stub's stock endpoint: in stock
 * it reads "立即购买" and can be tapped, sold out it reads "已售完" and cannot, and when the stock lookup
 * fails it is hidden. Stock is checked again when the button is tapped, and only then is
 * PayActivity started with the product's extras. The call panel either starts a call or, for a
 * product without a phone number, only toasts.
 */
package com.bravanor.kazhu.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.bravanor.kazhu.R;
import com.bravanor.kazhu.activity.PayActivity;
import com.bravanor.kazhu.activity.ProductDetailsActivity;

import org.junit.Test;

import apistub.ApiStub;
import apistub.PayEndpoints;

/** A travel product's page (ProductDetailsActivity). */
public class ProductDetailsTest extends ShopTest {

	ProductDetailsActivity openProduct(String id) throws Exception {
		// The whole product object goes in as the "product" extra.
		return open(ProductDetailsActivity.class, intent(ProductDetailsActivity.class).putExtra("product", product(id)));
	}

	View buy(ProductDetailsActivity details) {
		return details.findViewById(R.id.btn_buy);
	}

	@Test
	public void showsThePageAndBuysWhileInStock() throws Exception {
		ProductDetailsActivity details = openProduct("301");
		WebView page = (WebView) details.findViewById(R.id.webView);
		// The page URL is built from the stub's base URL and the product id.
		assertEquals(ApiStub.get().baseUrl() + "pay/product.html?id=301", shadowOf(page).getLastLoadedUrl());
		waitFor(() -> shown(buy(details)));
		assertEquals("立即购买", text(buy(details)));

		tap(buy(details));
		// The tap queries stock again, and PayActivity starts only after that answer arrives,
		// hence the wait.
		waitFor(() -> shadowOf(details).peekNextStartedActivity() != null);
		Intent pay = started(details);
		assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
		// These are the extras that PayTest.openForm() passes: id as a long, price as a string,
		// and minimum and maximum as ints.
		assertEquals(301L, pay.getLongExtra("productid", 0));
		assertEquals("三亚亚龙湾希尔顿2晚度假套餐", pay.getStringExtra("productname"));
		assertEquals("1888", pay.getStringExtra("productprice"));
		assertEquals(1, pay.getIntExtra("minimum", 0));
		assertEquals(5, pay.getIntExtra("maximum", 0));
	}

	@Test
	public void soldOutGreysTheButtonAlsoWhenItSellsOutMeanwhile() throws Exception {
		ProductDetailsActivity soldOut = openProduct("302");
		waitFor(() -> "已售完".equals(text(buy(soldOut))));
		assertFalse(buy(soldOut).isClickable());

		ProductDetailsActivity details = openProduct("303");
		waitFor(() -> shown(buy(details)) && buy(details).isClickable());
		// Stock drops to 0 on the server after the page showed the button as clickable. The check
		// at tap time catches it: it toasts, relabels the button and starts nothing.
		PayEndpoints.get().products.get("303").put("stock", 0);
		tap(buy(details));
		waitForToast("该商品已售完");
		assertEquals("已售完", text(buy(details)));
		assertNull(started(details));
	}

	@Test
	public void anUnknownStockHidesTheButton() throws Exception {
		ApiStub.get().on("POST", "2\\.3/pay/product/stock\\.json", r -> ApiStub.error(9, "库存查询失败"));
		ProductDetailsActivity details = openProduct("301");
		// A failed stock lookup makes the button INVISIBLE rather than GONE, and not clickable.
		waitFor(() -> buy(details).getVisibility() == View.INVISIBLE && !buy(details).isClickable());
	}

	@Test
	public void callsTheSeller() throws Exception {
		ProductDetailsActivity details = openProduct("301");
		// btn_call shows the phone panel labelled with the product's number, btn_phone dials it
		// and btn_cancel hides the panel.
		tap(details.findViewById(R.id.btn_call));
		assertTrue(shown(details.findViewById(R.id.ll_tele)));
		assertEquals("拨打电话: 400-800-1234", text(details.findViewById(R.id.btn_phone)));
		tap(details.findViewById(R.id.btn_phone));
		Intent call = started(details);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:400-800-1234", call.getDataString());
		tap(details.findViewById(R.id.btn_cancel));
		assertFalse(shown(details.findViewById(R.id.ll_tele)));

		// Product 302 has no number, so dialing only toasts and starts no activity.
		ProductDetailsActivity noTel = openProduct("302");
		tap(noTel.findViewById(R.id.btn_call));
		tap(noTel.findViewById(R.id.btn_phone));
		waitForToast("暂无电话");
		assertNull(started(noTel));
	}
}
