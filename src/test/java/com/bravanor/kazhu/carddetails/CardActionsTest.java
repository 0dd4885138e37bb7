/*
 * Exercises the actions of an opened card through CardTest's helpers. Each test puts cards in the
 * package held by groups(), opens one with openCard and taps buttons on the details screen. It
 * then checks the screen, the package entry from packageCard() and the card record in groups().
 * Captchas are read back with groups().lastCaptcha(user), and dialogs through dialogMessage(),
 * which skips progress dialogs.
 */
package com.bravanor.kazhu.carddetails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.bravanor.kazhu.R;
import com.bravanor.kazhu.activity.BindCreditCardActivity;
import com.bravanor.kazhu.activity.CardHotelDetailsActivity;
import com.bravanor.kazhu.activity.CardHotelDetailsPicActivity;
import com.bravanor.kazhu.activity.CardNumZoomActivity;
import com.bravanor.kazhu.activity.CommentListActivity;
import com.bravanor.kazhu.activity.CouponDetailsActivity;
import com.bravanor.kazhu.activity.CouponListActivity;
import com.bravanor.kazhu.activity.LoginActivity;
import com.bravanor.kazhu.activity.fragment.CardPackageFragment;
import com.bravanor.kazhu.manager.PreferenceManager;
import com.bravanor.kazhu.net.json.Coupons;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** What an opened card does: refresh, subscribe, remove, edit, show the card, open comments and coupons. */
public class CardActionsTest extends CardTest {

	@Test
	public void refreshAsksTheCaptchaThenThePackageShowsTheNewPoints() throws Exception {
		addCard(MARRIOTT, "MR80001234", "marriott1");
		openCard(MARRIOTT);
		tap(details, R.id.btn_refresh);
		// Refresh first shows the captcha panel, which is then sent empty.
		waitFor(() -> visibility(details, R.id.bind_checknum) == View.VISIBLE);
		tap(details, R.id.bt_sure_checknum);
		waitForToast("验证码不能为空！");
		// This is the captcha shown before the picture changes; bt_cantseeclear must lead groups()
		// to issue a different one.
		String shown = groups().lastCaptcha(user);
		tap(details, R.id.bt_cantseeclear);
		waitFor(() -> !shown.equals(groups().lastCaptcha(user)));
		// the code of the picture before is no longer taken
		((EditText) details.findViewById(R.id.etchecknum)).setText(shown);
		tap(details, R.id.bt_sure_checknum);
		waitFor(() -> dialogMessage() != null);
		assertEquals("验证码错误", dialogMessage());
		// After the refused captcha, the package entry still has the MARRIOTT card's 8800 points.
		assertEquals("8800", packageCard().getCardpoint().getPoints());

		tap(details, R.id.btn_refresh);
		waitFor(() -> visibility(details, R.id.bind_checknum) == View.VISIBLE);
		((EditText) details.findViewById(R.id.etchecknum)).setText(groups().lastCaptcha(user));
		tap(details, R.id.bt_sure_checknum);
		// With the current captcha, the shown points become 9300, the package entry follows and
		// addPointRefreshCardpacket is set.
		waitFor(() -> "9300".equals(text(details, R.id.hoteldetail_memberpoint)));
		assertEquals("9300", packageCard().getCardpoint().getPoints());
		assertTrue(CardHotelDetailsActivity.addPointRefreshCardpacket);
	}

	@Test
	public void subscribeAndUnsubscribe() throws Exception {
		apistub.GroupEndpoints.Card card = addCard(HILTON, "HH20150001", "hilton88");
		openCard(HILTON);
		// The card starts subscribed. Each tap on btn_like flips the label, the entry's
		// getIfSubscription and the card's if_subscriptions field together.
		assertEquals("已订阅", text(details, R.id.subtext));
		tap(details, R.id.btn_like);
		waitForToast(string(R.string.card_details_unsub_success));
		assertEquals("未订阅", text(details, R.id.subtext));
		assertEquals(0, packageCard().getIfSubscription());
		assertEquals(0, card.fields.get("if_subscriptions").getIntValue());
		tap(details, R.id.btn_like);
		waitForToast(string(R.string.card_details_sub_success));
		assertEquals("已订阅", text(details, R.id.subtext));
		assertEquals(1, card.fields.get("if_subscriptions").getIntValue());
	}

	@Test
	public void experienceAccountAndLoggedOutUserAreStopped() throws Exception {
		addCard(HILTON, "HH20150001", "hilton88");
		openCard(HILTON);
		LoginActivity.isExperienceLogin = true;
		// Each of the four buttons is tapped with the experience flag on. ShadowToast.reset before
		// each tap stops a toast left by the previous tap from satisfying the wait.
		for (int id : new int[] { R.id.btn_refresh, R.id.btn_like, R.id.deltext, R.id.sharetext }) {
			ShadowToast.reset();
			tap(details, id);
			waitForToast("当前为体验帐号，退出登陆方可操作");
		}
		// None of those taps opens the share panel or any alert dialog.
		assertEquals(View.GONE, visibility(details, R.id.rl_share));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		LoginActivity.isExperienceLogin = false;
		// An empty token counts as logged out: the like tap shows the not-logged-in dialog, and
		// the subscription label stays unchanged.
		PreferenceManager.setToken("");
		tap(details, R.id.btn_like);
		AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(string(R.string.dialog_no_login), shadowOf(login).getMessage().toString());
		assertEquals("已订阅", text(details, R.id.subtext));
	}

	@Test
	public void removeTheCardFromThePackage() throws Exception {
		addCard(HILTON, "HH20150001", "hilton88");
		openCard(HILTON);
		tap(details, R.id.deltext);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(string(R.string.card_details_delete_confirm), shadowOf(confirm).getMessage().toString());
		// Confirming finishes the screen with the success toast, sets
		// CardPackageFragment.deleteCard and removes the card from the user's cards in groups().
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(details::isFinishing);
		assertEquals(string(R.string.card_details_delete_success), ShadowToast.getTextOfLatestToast());
		assertTrue(CardPackageFragment.deleteCard);
		assertNull(groups().card(user, HILTON));
	}

	@Test
	public void deleteRowFollowsThePackageEditMode() throws Exception {
		// With package edit mode off, the delete row is INVISIBLE rather than GONE, so it keeps
		// its space.
		CardPackageFragment.canDelete = false;
		addCard(HILTON, null, null);
		openCard(HILTON);
		assertEquals(View.INVISIBLE, visibility(details, R.id.ll_deleteedit));
	}

	@Test
	public void editingTheCredentialsReloadsThePoints() throws Exception {
		addCard(HILTON, null, null);
		openCard(HILTON);
		tap(details, R.id.editcardtext);
		// The edit link opens BindCreditCardActivity with fromdetail true and the group id as
		// hotelid.
		Intent bind = started(details);
		assertEquals(BindCreditCardActivity.class.getName(), bind.getComponent().getClassName());
		assertTrue(bind.getBooleanExtra("fromdetail", false));
		assertEquals(HILTON, bind.getStringExtra("hotelid"));
		// what the bind screen does with a good account, then back
		groups().bind(user, HILTON, "HH20150001", "hilton88");
		BindCreditCardActivity.bindSuccess = true;
		controller.pause().resume();
		waitFor(() -> "25600".equals(text(details, R.id.hoteldetail_memberpoint)));
		assertEquals("1", packageCard().getIf_binded());
		assertEquals("25600", packageCard().getCardpoint().getPoints());
		assertFalse(BindCreditCardActivity.bindSuccess);
	}

	@Test
	public void cardNumberLargeAndCardPictureFullScreen() throws Exception {
		hiltonRefreshed();
		openCard(HILTON);
		tap(details, R.id.rl_cardnum);
		// The zoom screen shows the group name and the full card number, and a tap on rlall closes
		// it.
		CardNumZoomActivity zoom = open(CardNumZoomActivity.class, started(details));
		assertEquals("希尔顿", text(zoom, R.id.groupname));
		assertEquals("HH20150001", text(zoom, R.id.cardnum));
		tap(zoom, R.id.rlall);
		assertTrue(zoom.isFinishing());

		tap(details, R.id.hoteldetail_hotelLogo);
		Intent pic = started(details);
		// The picture URL is the base URL, then cards/, then the HILTON id 104 with .png.
		assertEquals(apistub.ApiStub.get().baseUrl() + "cards/104.png", pic.getStringExtra("image"));
		assertNotNull(open(CardHotelDetailsPicActivity.class, pic).findViewById(R.id.details_pic));
	}

	@Test
	public void commentsAndCouponLinksOpenTheirScreens() throws Exception {
		addCard(HILTON, "HH20150001", "hilton88");
		openCard(HILTON);
		tap(details, R.id.checkinfotext);
		Intent comments = started(details);
		assertEquals(CommentListActivity.class.getName(), comments.getComponent().getClassName());
		assertEquals(HILTON, comments.getStringExtra("id"));
		// Comments open with the group id and type 2.
		assertEquals(2, comments.getIntExtra("type", 0));

		tap(details, R.id.rl_coupon1);
		Intent coupon = started(details);
		assertEquals(CouponDetailsActivity.class.getName(), coupon.getComponent().getClassName());
		assertEquals("希尔顿自助晚餐8折券", ((Coupons.Coupon) coupon.getSerializableExtra("coupon")).getTitle());
		// The first coupon row passes its coupon, index 0 and isbinded true; the -1 default tells
		// a missing index apart.
		assertEquals(0, coupon.getIntExtra("couponindex", -1));
		assertTrue(coupon.getBooleanExtra("isbinded", false));
		tap(details, R.id.rl_allcoupons);
		assertEquals(CouponListActivity.class.getName(), started(details).getComponent().getClassName());
	}
}
