/*
 * Checks the list of a card group's coupons still to collect, reached by opening the bound HILTON
 * card through CouponTest.openCard and tapping its all-coupons entry. The first test reads the
 * list rows, then taps a row and the has-got button and checks the intents and static flags those
 * taps leave. The second test fills CardHotelDetailsActivity.mGroupConpons itself before opening
 * the list, so there the list's content comes from that static field and not from a card page.
 */
package com.bravanor.kazhu.coupon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.bravanor.kazhu.KaZhuApplication;
import com.bravanor.kazhu.R;
import com.bravanor.kazhu.activity.CardHotelDetailsActivity;
import com.bravanor.kazhu.activity.CouponDetailsActivity;
import com.bravanor.kazhu.activity.CouponListActivity;
import com.bravanor.kazhu.activity.MyCouponActivity;
import com.bravanor.kazhu.net.json.Coupons;

import java.util.ArrayList;

import org.junit.Test;

/** A group's coupons still to collect (CouponListActivity). */
public class CouponListTest extends CouponTest {

	@Test
	public void listsTheGroupsCouponsToCollectAndOpensThemOrMine() throws Exception {
		// tapOpen sends the intent the tap started through parcelled, so the list receives copied
		// extras, as it would on a device.
		CouponListActivity list = tapOpen(openCard(HILTON, true), R.id.rl_allcoupons, CouponListActivity.class);
		assertEquals(3, rowCount(list, R.id.coupon_list));
		assertEquals("希尔顿自助晚餐8折券", rowText(list, R.id.coupon_list, 0, R.id.coupon_name));
		assertEquals("12人已领取", rowText(list, R.id.coupon_list, 0, R.id.hascollect));
		// Row 1 shows the fully-collected label where other rows show how many users took it.
		assertEquals("已领取完", rowText(list, R.id.coupon_list, 1, R.id.hascollect));
		assertFalse(shown(list, R.id.ll_nocoupon));

		// The index counts from after the list header, so the details intent below carries
		// couponindex 2 and the third coupon.
		tapRow(list, R.id.coupon_list, 2);
		Intent details = started(list);
		assertEquals(CouponDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals(HILTON, details.getStringExtra("hotelid"));
		assertEquals(2, details.getIntExtra("couponindex", -1));
		assertEquals("希尔顿洗衣服务9折", ((Coupons.Coupon) details.getSerializableExtra("coupon")).getTitle());

		tap(list, R.id.btn_hasget);
		assertEquals(MyCouponActivity.class.getName(), started(list).getComponent().getClassName());
		assertTrue(MyCouponActivity.isFromMyAccount);
		assertFalse(MyCouponActivity.doAnimation);
	}

	@Test
	public void tellsWhenTheGroupHasNoneOrAllAreCollected() {
		Intent intent = new Intent(KaZhuApplication.getContext(), CouponListActivity.class).putExtra("hotelid", HILTON);
		// An empty, non-null list chooses the no-coupon message; resetStatics leaves this field
		// null before each test.
		CardHotelDetailsActivity.mGroupConpons = new ArrayList<Coupons.Coupon>();
		CouponListActivity none = open(CouponListActivity.class, intent);
		assertTrue(shown(none, R.id.ll_nocoupon));
		assertEquals("当前集团暂无优惠券！", text(none, R.id.tv_nocoupon));

		// The test expects a group whose only coupon has this series number set to count as
		// already collected: no rows, and the all-collected text instead of the none text.
		Coupons.Coupon collected = new Coupons.Coupon();
		collected.setSeries_num("1001000013");
		CardHotelDetailsActivity.mGroupConpons.add(collected);
		CouponListActivity all = open(CouponListActivity.class, intent);
		assertEquals(0, rowCount(all, R.id.coupon_list));
		assertEquals("所有优惠券已领完,\n请点击右上角已领取查看", text(all, R.id.tv_nocoupon));
	}
}
