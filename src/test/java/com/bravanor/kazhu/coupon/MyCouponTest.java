/*
 * Exercises the user's own coupon screen, opened with a bare intent, against coupons collected
 * through the CouponEndpoints stub. One test collects two coupons, moves the end date of one into
 * the past, and checks that the usable tab and the expired tab each list one, and that the expired
 * one opens a details page in its expired state. The other test checks that the empty view stays
 * visible on both tabs when nothing was collected.
 */
package com.bravanor.kazhu.coupon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.bravanor.kazhu.KaZhuApplication;
import com.bravanor.kazhu.R;
import com.bravanor.kazhu.activity.CouponDetailsActivity;
import com.bravanor.kazhu.activity.MyCouponActivity;
import com.bravanor.kazhu.manager.PreferenceManager;

import org.junit.Test;

import apistub.CouponEndpoints;

/** My coupons (MyCouponActivity), as the "My" tab opens it. */
public class MyCouponTest extends CouponTest {

	/**
	 * The intent carries no extras, matching how the account tab starts the screen.
	 */
	MyCouponActivity openMine() {
		return open(MyCouponActivity.class, new Intent(KaZhuApplication.getContext(), MyCouponActivity.class));
	}

	@Test
	public void usableAndExpiredTabsAndOpenACoupon() {
		addCard(HILTON, true);
		CouponEndpoints.get().collect(user, "1001");
		CouponEndpoints.get().collect(user, "1003");
		// Changing end_time on the stub's stored coupon before the screen loads moves coupon 1003
		// to the expired tab, so the usable tab waits for exactly one row.
		CouponEndpoints.get().coupon("1003").put("end_time", "2015-06-30"); // ran out since
		MyCouponActivity mine = openMine();
		waitFor(() -> rowCount(mine, R.id.coupon_listview) == 1);
		assertEquals("希尔顿自助晚餐8折券", rowText(mine, R.id.coupon_listview, 0, R.id.coupon_name));
		assertEquals("2015-01-01-2099-12-31", rowText(mine, R.id.coupon_listview, 0, R.id.ava_time));
		// Loading the usable list replaces the "0" that resetStatics stored with the usable count,
		// here 1.
		assertEquals("1", PreferenceManager.getCouponAmount());
		assertFalse(shown(mine, R.id.ll_allgetedcoupon));

		tap(mine, R.id.btn_tab_timeout);
		// No waitFor here: the test expects the expired rows to be present as soon as the tab tap
		// returns.
		assertEquals(1, rowCount(mine, R.id.coupon_listview));
		assertEquals("已过期", rowText(mine, R.id.coupon_listview, 0, R.id.ava_time_tag));
		tapRow(mine, R.id.coupon_listview, 0);
		CouponDetailsActivity details = open(CouponDetailsActivity.class, started(mine));
		assertTrue(shown(details, R.id.ll_expired));
		assertTrue(shown(details, R.id.rl_hascollect));
		// coupon_num shows the coupon's number, and the availability-time view is hidden for an
		// expired coupon.
		assertEquals("1003000004", text(details, R.id.coupon_num));
		assertFalse(shown(details, R.id.ava_time));
	}

	@Test
	public void noCouponsShowTheEmptyView() {
		MyCouponActivity mine = openMine();
		// Waits for the first load to finish and show the empty view; both tab switches after it
		// must keep that view visible.
		waitFor(() -> shown(mine, R.id.ll_allgetedcoupon));
		tap(mine, R.id.btn_tab_timeout);
		assertTrue(shown(mine, R.id.ll_allgetedcoupon));
		tap(mine, R.id.btn_tab_canuse);
		assertTrue(shown(mine, R.id.ll_allgetedcoupon));
	}
}
