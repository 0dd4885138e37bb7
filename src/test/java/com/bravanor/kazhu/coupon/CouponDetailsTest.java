/*
 * Tests the coupon details page reached from a card's hotel page or from the group's coupon list.
 * Helpers from CouponTest open each screen from the intent the previous one started. The tests
 * cover what the page shows, folding the rules, calling a merchant, collecting once and being
 * refused a second time, the experience-account notice, binding an unbound card through
 * CouponBindActivity before collecting, sharing, and a coupon with none left. Collecting changes
 * the stub's counters and the app's stored coupon amount, which later assertions read.
 */
package com.bravanor.kazhu.coupon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.bravanor.kazhu.R;
import com.bravanor.kazhu.activity.CardHotelDetailsActivity;
import com.bravanor.kazhu.activity.CouponBindActivity;
import com.bravanor.kazhu.activity.CouponDetailsActivity;
import com.bravanor.kazhu.activity.CouponListActivity;
import com.bravanor.kazhu.activity.LoginActivity;
import com.bravanor.kazhu.manager.PreferenceManager;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXTextObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import apistub.CouponEndpoints;

public class CouponDetailsTest extends CouponTest {

	/** The hotel page's first coupon to collect, opened by a tap on it. */
	CouponDetailsActivity firstCoupon(boolean bound) throws Exception {
		return tapOpen(openCard(HILTON, bound), R.id.rl_coupon1, CouponDetailsActivity.class);
	}

	@Test
	public void viewsTheCouponItsRulesAndMerchants() throws Exception {
		CouponDetailsActivity details = firstCoupon(true);
		assertEquals("希尔顿自助晚餐8折券", text(details, R.id.coupon_name));
		assertEquals("自助晚餐8折", text(details, R.id.coupon_value));
		assertEquals("有效期", text(details, R.id.ava_time_tag));
		assertEquals("2015-01-01至2099-12-31", text(details, R.id.ava_time));
		assertEquals("12人已领取", text(details, R.id.collectnum));
		assertTrue(shown(details, R.id.btn_getcoupon));
		assertFalse(shown(details, R.id.ll_expired));
		assertFalse(shown(details, R.id.rl_hascollect));

		TextView rules = (TextView) details.findViewById(R.id.tv_rules);
		// Three lines is the folded state of the rules. btn_open unfolds them to 1000 lines, and a
		// tap on the text folds them back.
		assertEquals(3, rules.getMaxLines());
		tap(details, R.id.btn_open);
		assertEquals(1000, rules.getMaxLines());
		tap(details, R.id.tv_rules);
		assertEquals(3, rules.getMaxLines());

		ListView merchants = (ListView) details.findViewById(R.id.businesslistview);
		assertEquals(2, merchants.getAdapter().getCount());
		TextView name = (TextView) merchants.getAdapter().getView(1, null, merchants).findViewById(R.id.businessname);
		assertEquals("上海希尔顿酒店", name.getText().toString());
	}

	@Test
	public void callsAMerchant() throws Exception {
		CouponDetailsActivity details = firstCoupon(true);
		ListView merchants = (ListView) details.findViewById(R.id.businesslistview);
		merchants.getAdapter().getView(0, null, merchants).findViewById(R.id.phone).performClick();
		// The phone icon does not dial at once: it shows a panel, and a tap on the panel's number
		// starts the call and hides the panel.
		assertTrue(shown(details, R.id.ll_dialnum));
		assertEquals("拨打 010-58655000", text(details, R.id.dialnum));
		tap(details, R.id.dialnum);
		Intent call = started(details);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:010-58655000", call.getDataString());
		assertFalse(shown(details, R.id.ll_dialnum));
	}

	@Test
	public void aBoundCardCollectsOnceAndTheListReopensWithTheGroup() throws Exception {
		CardHotelDetailsActivity card = openCard(HILTON, true);
		tap(card, R.id.rl_coupon1);
		// The same intent is kept so the page can be opened again later as it was before
		// collecting.
		Intent opened = parcelled(started(card));
		CouponDetailsActivity details = open(CouponDetailsActivity.class, opened);
		tap(details, R.id.btn_getcoupon);
		waitFor(() -> shown(details, R.id.rl_hascollect));
		// After collecting, the stub's count goes from the 12 shown earlier to 13, the stored
		// coupon amount becomes 1, and the card page's static coupon list takes the new number.
		assertEquals("1001000013", text(details, R.id.coupon_num));
		assertEquals(6, text(details, R.id.coupon_password).length());
		assertFalse(shown(details, R.id.rl_notcollect));
		assertEquals("1", PreferenceManager.getCouponAmount());
		assertEquals("13", CouponEndpoints.get().coupon("1001").get("collected_num").getTextValue());
		assertEquals("1001000013", CardHotelDetailsActivity.mGroupConpons.get(0).getSeries_num());

		// leaving goes to the group's coupon list, with the group
		details.onBackPressed();
		Intent list = started(details);
		assertEquals(CouponListActivity.class.getName(), list.getComponent().getClassName());
		assertEquals(HILTON, list.getStringExtra("hotelid"));

		// the page as it was before: the server refuses a second one
		CouponDetailsActivity again = open(CouponDetailsActivity.class, opened);
		tap(again, R.id.btn_getcoupon);
		waitForDialog("您已经领取过这张优惠券");
		// The refusal leaves the page uncollected and the stub's count at 13.
		assertFalse(shown(again, R.id.rl_hascollect));
		assertEquals("13", CouponEndpoints.get().coupon("1001").get("collected_num").getTextValue());
	}

	@Test
	public void theExperienceAccountGetsItsNotice() throws Exception {
		CouponDetailsActivity details = firstCoupon(true);
		// The flag is static and set after the page opens, so the page reads it at the tap.
		LoginActivity.isExperienceLogin = true;
		tap(details, R.id.btn_getcoupon);
		waitForToast("当前为体验帐号，退出登陆方可操作");
		// A null here means no screen was started, neither the bind screen nor any other.
		assertEquals(null, started(details));
	}

	@Test
	public void anUnboundCardIsBoundFirstThenCollects() throws Exception {
		CardHotelDetailsActivity card = openCard(HILTON, false);
		CouponListActivity list = tapOpen(card, R.id.rl_allcoupons, CouponListActivity.class);
		tapRow(list, R.id.coupon_list, 0);
		CouponDetailsActivity details = open(CouponDetailsActivity.class, started(list));
		tap(details, R.id.btn_getcoupon);
		// With an unbound card, the collect button opens the bind screen instead of collecting.
		Intent bindIntent = started(details);
		assertEquals(CouponBindActivity.class.getName(), bindIntent.getComponent().getClassName());

		CouponBindActivity bind = open(CouponBindActivity.class, bindIntent);
		((TextView) bind.findViewById(R.id.score_accountname)).setText("HH20150001");
		((TextView) bind.findViewById(R.id.score_password)).setText("hilton88");
		tap(bind, R.id.btbind);
		waitFor(bind::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
		assertTrue(CouponBindActivity.bindSuccess);

		// receiveResult delivers RESULT_OK to the details page as the bind screen's answer, the
		// way the system would after that screen finishes.
		shadowOf(details).receiveResult(bindIntent, Activity.RESULT_OK, new Intent());
		waitForToast("绑定成功，您已经可以领取优惠劵");
		tap(details, R.id.btn_getcoupon);
		waitFor(() -> shown(details, R.id.rl_hascollect));
		assertEquals("1001000013", text(details, R.id.coupon_num));

		// the card counts as bound: the list's next coupon is collected at once
		details.onBackPressed();
		// Row 2 is another coupon, so collecting it at once shows that the bind carried over.
		tapRow(list, R.id.coupon_list, 2);
		CouponDetailsActivity next = open(CouponDetailsActivity.class, started(list));
		tap(next, R.id.btn_getcoupon);
		waitFor(() -> shown(next, R.id.rl_hascollect));
		// and back on the card's page, its points show and its coupons open as bound
		list.finish();
		// Pausing and resuming the card page's controller makes the page load again, now with the
		// bound card's 25600 points.
		cardPage.pause().resume();
		waitFor(() -> "25600".equals(text(card, R.id.hoteldetail_memberpoint)));
		assertFalse(shown(card, R.id.hoteldetail_nobindlayout));
		tap(card, R.id.rl_coupon1);
		// Coupons opened from the card page now carry isbinded true.
		assertTrue(started(card).getBooleanExtra("isbinded", false));
	}

	@Test
	public void sharesToWeChatMomentsAndWeibo() throws Exception {
		CouponDetailsActivity details = firstCoupon(true);
		tap(details, R.id.btn_share);
		// In the share dialog, item 0 is a WeChat chat, item 1 WeChat Moments and item 2 Weibo, as
		// the scenes asserted below show.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		waitForToast(string(R.string.share_failed)); // no Weibo app

		// The test switch makes the WeChat API report its app as installed, and the request sent
		// is then read back.
		WXAPIFactory.setTestWXAppInstalled(true);
		tap(details, R.id.btn_share);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.getTestLastReq();
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
		assertEquals("希尔顿自助晚餐8折券|卡游品质旅行从这开始", req.message.title);
		// the coupon has no link: a text goes, as WeChat takes no web page without its address
		assertEquals(req.message.title, ((WXTextObject) req.message.mediaObject).text);
		tap(details, R.id.btn_share);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, ((SendMessageToWX.Req) WXAPIFactory.getTestLastReq()).scene);
		// Each share builds a new request.
		assertNotEquals(req, WXAPIFactory.getTestLastReq());

		WeiboShareSDK.setTestWeiboAppInstalled(true);
		tap(details, R.id.btn_share);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		String text = ((SendMultiMessageToWeiboRequest) WeiboShareSDK.getTestLastRequest()).multiMessage.textObject.text;
		assertTrue(text, text.startsWith("希尔顿自助晚餐8折券自助晚餐8折"));
	}

	@Test
	public void aCouponNoneLeftCannotBeCollectedAndAFailedCollectShowsWhy() throws Exception {
		CardHotelDetailsActivity card = openCard(HILTON, true);
		CouponListActivity list = tapOpen(card, R.id.rl_allcoupons, CouponListActivity.class);
		tapRow(list, R.id.coupon_list, 1);
		CouponDetailsActivity gone = open(CouponDetailsActivity.class, started(list));
		assertEquals("希尔顿房晚立减100元", text(gone, R.id.coupon_name));
		// This coupon shows as taken: there is no collect button, and the collected mark shows
		// instead.
		assertFalse(shown(gone, R.id.btn_getcoupon));
		assertTrue(shown(gone, R.id.ivhascollect));

		// the last one goes to someone else while the page is open
		tapRow(list, R.id.coupon_list, 2);
		CouponDetailsActivity last = open(CouponDetailsActivity.class, started(list));
		// Raising the stub's collected count to 20 while the page is open makes the server answer
		// that none are left, though the page still offers the button.
		CouponEndpoints.get().coupon("1003").put("collected_num", "20");
		tap(last, R.id.btn_getcoupon);
		waitForDialog("优惠券已领完");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// A failed collect leaves the stored coupon amount at 0.
		assertEquals("0", PreferenceManager.getCouponAmount());
	}
}
