package com.bravanor.kazhu.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.widget.ListView;

import com.bravanor.kazhu.R;
import com.bravanor.kazhu.activity.KazhuActivity;
import com.bravanor.kazhu.activity.LoginActivity;
import com.bravanor.kazhu.activity.OrderListActivity;
import com.bravanor.kazhu.activity.ProductDetailsActivity;
import com.bravanor.kazhu.activity.fragment.CardTravelDiscountFragment;
import com.bravanor.kazhu.net.json.GetProducts;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import apistub.ApiStub;
import apistub.PayEndpoints;

/** The products tab of the main screen (CardTravelDiscountFragment). */
public class ProductsTabTest extends ShopTest {

	KazhuActivity main;
	PullToRefreshListView list;

	/** The main screen with the products tab chosen, its list loaded. */
	void openTab() {
		// The tab button must be tapped before the fragment tagged "tab3" exists to look up.
		main = Robolectric.buildActivity(KazhuActivity.class).setup().get();
		tap(main.findViewById(R.id.layout_discount_order));
		Fragment tab = main.getSupportFragmentManager().findFragmentByTag("tab3");
		assertEquals(CardTravelDiscountFragment.class, tab.getClass());
		list = (PullToRefreshListView) tab.getView().findViewById(R.id.listview);
		// The adapter count includes header and footer views: with one of each, the wait ends at
		// 5.
		waitFor(() -> rows().getAdapter() != null && rows().getAdapter().getCount() == 3 + rows().getHeaderViewsCount()
				+ rows().getFooterViewsCount());
	}

	ListView rows() {
		return list.getRefreshableView();
	}

	/** A finger pulls the list down from its top and lets go. */
	void pullDown() {
		long t = SystemClock.uptimeMillis();
		// Every event shares down time t. The finger starts at y=20 and moves 60 px every 10 ms,
		// reaching y=1220 at t+200. It lifts at t+220, far enough down to trigger a refresh.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
		for (int i = 1; i <= 20; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, 20 + i * 60, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, 100, 1220, 0));
	}

	void rename(String id, String name) {
		PayEndpoints.get().products.get(id).put("name", name);
	}

	@Test
	public void listsTheProductsAndRefreshesByButtonAndPullingDown() {
		openTab();
		assertEquals("三亚亚龙湾希尔顿2晚度假套餐", rowText(rows(), 0, R.id.productname));
		assertEquals("999.5", rowText(rows(), 1, R.id.price));

		rename("301", "三亚希尔顿春节套餐");
		tap(main.findViewById(R.id.btn_refresh));
		waitFor(() -> "三亚希尔顿春节套餐".equals(rowText(rows(), 0, R.id.productname)));

		rename("301", "三亚希尔顿暑期套餐");
		pullDown();
		waitFor(() -> "三亚希尔顿暑期套餐".equals(rowText(rows(), 0, R.id.productname)));
	}

	@Test
	public void aFailedRefreshKeepsTheLastListWithItsMessage() {
		openTab();
		// Registered last, this handler wins over the seeded one for the rest of the test.
		ApiStub.get().on("POST", "2\\.3/pay/product/all\\.json", r -> ApiStub.error(9, "服务器维护中"));
		tap(main.findViewById(R.id.btn_refresh));
		waitForDialog("服务器维护中");
		assertEquals("三亚亚龙湾希尔顿2晚度假套餐", rowText(rows(), 0, R.id.productname));

		// With an empty error message, the dialog shows the app's own fallback text instead.
		ApiStub.get().on("POST", "2\\.3/pay/product/all\\.json", r -> ApiStub.error(9, ""));
		pullDown();
		waitForDialog("刷新商品信息失败");
		assertEquals(3, rows().getAdapter().getCount() - rows().getHeaderViewsCount() - rows().getFooterViewsCount());
	}

	@Test
	public void opensAProductOrMyOrdersUnlessExperience() {
		openTab();
		ListView rows = rows();
		// Skips the headers to the second product, which the details intent must carry as id 302.
		int position = rows.getHeaderViewsCount() + 1;
		rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, position);
		Intent details = started(main);
		assertEquals(ProductDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals(302, ((GetProducts.Product) details.getSerializableExtra("product")).getId());
		tap(main.findViewById(R.id.btn_myorder));
		assertEquals(OrderListActivity.class.getName(), started(main).getComponent().getClassName());

		// ShopTest's @Before clears this flag again for the next test.
		LoginActivity.isExperienceLogin = true;
		rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, position);
		tap(main.findViewById(R.id.btn_myorder));
		waitForToast("当前为体验帐号，退出登陆方可操作");
		// Neither the row tap nor the orders button may start an activity for an experience
		// account.
		assertNull(started(main));
	}
}
