/*
 * Tests binding a group's membership card from the coupon flow. The helper adds the card, opens
 * the bind screen for that group and types the account and password. A programme that asks for a
 * check code is tried with an empty code, a wrong one and the code the stub last issued. A wrong
 * password keeps the screen open with the server's message.
 */
package com.bravanor.kazhu.coupon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.bravanor.kazhu.KaZhuApplication;
import com.bravanor.kazhu.R;
import com.bravanor.kazhu.activity.CouponBindActivity;

import org.junit.Test;

import apistub.GroupEndpoints;

/** Binding the group's card before collecting (CouponBindActivity, opened by the coupon page). */
public class CouponBindTest extends CouponTest {

	CouponBindActivity openBind(String groupId, String account, String password) {
		addCard(groupId, false);
		CouponBindActivity bind = open(CouponBindActivity.class,
				new Intent(KaZhuApplication.getContext(), CouponBindActivity.class).putExtra("hotelid", groupId));
		((TextView) bind.findViewById(R.id.score_accountname)).setText(account);
		((TextView) bind.findViewById(R.id.score_password)).setText(password);
		return bind;
	}

	@Test
	public void bindsWithTheCheckCodeTheProgrammeAsksFor() {
		CouponBindActivity bind = openBind(MARRIOTT, "MR80001234", "marriott1");
		tap(bind, R.id.btbind);
		waitFor(() -> shown(bind, R.id.bind_checknum));
		tap(bind, R.id.bt_sure_checknum);
		waitForDialog("验证码不能为空！");
		// After an empty code the message shows and the check-code panel closes, so each try
		// starts with a fresh tap on bind.
		assertFalse(shown(bind, R.id.bind_checknum));

		tap(bind, R.id.btbind);
		waitFor(() -> shown(bind, R.id.bind_checknum));
		((TextView) bind.findViewById(R.id.etchecknum)).setText("0000");
		tap(bind, R.id.bt_sure_checknum);
		waitForDialog("验证码错误");
		assertFalse(GroupEndpoints.get().card(user, MARRIOTT).bound);

		tap(bind, R.id.btbind);
		waitFor(() -> shown(bind, R.id.bind_checknum));
		((TextView) bind.findViewById(R.id.etchecknum)).setText(GroupEndpoints.get().lastCaptcha(user));
		tap(bind, R.id.bt_sure_checknum);
		waitFor(bind::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
		// bindSuccess is static and is read after the screen finishes.
		assertTrue(CouponBindActivity.bindSuccess);
		assertTrue(GroupEndpoints.get().card(user, MARRIOTT).bound);
	}

	@Test
	public void aWrongAccountShowsTheServersMessage() {
		CouponBindActivity bind = openBind(HILTON, "HH20150001", "wrong");
		tap(bind, R.id.btbind);
		waitForDialog("会员账号或密码错误");
		assertFalse(bind.isFinishing());
		assertFalse(CouponBindActivity.bindSuccess);
	}
}
